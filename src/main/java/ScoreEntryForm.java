/*
 * Collects the player's name, email and country, prefilled from the midlet's savedData, and
 * records the finished game's score. On OK with a non-empty name, the current score and name go
 * into the sixth slot of the main menu's tables, submit() sorts the six entries, serializes them
 * with the profile and passes the string to ScoreStorage.save, then the player moves to the submit
 * form or the main menu depending on dialogOpen.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * 기록 입력 폼 - 점수 제출을 위한 사용자 정보 입력
 */
final class ScoreEntryForm extends Form implements CommandListener {

    /**
     * Holds up to four "::"-separated pieces of the saved profile; only the first three fill text
     * fields.
     */
    private String[] fields = new String[4];
    String remaining, name, scoreData, email, country;
    UrbanCombat_N60 midlet;
    int swapScore, swapCount;
    Command okCommand, backCommand;
    TextField nameField, emailField, countryField;
    String swapName;

    ScoreEntryForm(UrbanCombat_N60 urbancombat) {
        super("Achkoni qo'shish"); // addscore
        midlet = urbancombat;
        okCommand = new Command("OK", Command.SCREEN, 1); // ok
        backCommand = new Command("Orqaga", Command.CANCEL, 1); // back

        nameField = new TextField("Ismingiz:", "", 15, TextField.ANY); // name
        emailField = new TextField("Email:", "", 30, TextField.ANY); // email - 최대 30자
        countryField = new TextField("Mamlakat:", "", 15, TextField.ANY); // country - 최대 15자

        // 저장된 데이터가 있으면 불러오기
        if (midlet.savedData != null && midlet.savedData != "") {
            remaining = midlet.savedData;

            int i = 0;
            // Example: "Ann::x::UZ::lv3" yields Ann, x and UZ, then stops because "lv3" has no
            // separator left, so the fourth piece stays null; pieces never found stay null, and
            // TextField.setString(null) empties the field.
            while (i < fields.length && remaining.indexOf("::") != -1) {
                fields[i] = remaining.substring(0, remaining.indexOf("::"));
                remaining = remaining.substring(remaining.indexOf("::") + 2);
                i++;
            }

            // 필드 채우기
            nameField.setString(fields[0]);
            emailField.setString(fields[1]);
            countryField.setString(fields[2]);
        }
        addCommand(okCommand);
        addCommand(backCommand);
        append(nameField);
        append(emailField);
        append(countryField);
        setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == okCommand) { // ok
            if (nameField.getString().length() == 0) {
                return; // Имя обязательно
            } else {
                name = nameField.getString();
                email = emailField.getString();
                country = countryField.getString();

                // 현재 점수를 여섯 번째 자리에 기록
                midlet.mainMenu.scores[5] = midlet.gameCanvas.totalScore;
                midlet.mainMenu.names[5] = name;

                submit();
                // With dialogOpen the submit form is given the score and name before it is shown;
                // otherwise the player goes straight back to the main menu.
                if (midlet.mainMenu.dialogOpen) {
                    UrbanCombat_N60.screen = 11;
                    midlet.scoreSubmit.setResult(midlet.gameCanvas.totalScore, name);
                    midlet.display.setCurrent(midlet.scoreSubmit);
                } else {
                    UrbanCombat_N60.screen = 2;
                    midlet.display.setCurrent(midlet.mainMenu);
                }
            }
        } else if (command == backCommand) { // back
            UrbanCombat_N60.screen = 2;
            midlet.display.setCurrent(midlet.mainMenu);
        }
    }

    /**
     * Bubble sort of the parallel score and name arrays into descending score order, swapping
     * names with their scores; strict < keeps equal scores in their current order, and a pass
     * without a swap ends the loop. Example: 500,300,200,100,50,400 takes four swapping passes to
     * become 500,400,300,200,100,50, and the fifth pass stops it.
     */
    private void sortScores() {
        for (int i = 0; i < midlet.mainMenu.scores.length; i++) {
            swapCount = 0;
            for (int j = 0; j < midlet.mainMenu.scores.length - i - 1; j++) {
                if (midlet.mainMenu.scores[j] < midlet.mainMenu.scores[j + 1]) {
                    swapScore = midlet.mainMenu.scores[j];
                    swapName = midlet.mainMenu.names[j];
                    midlet.mainMenu.scores[j] = midlet.mainMenu.scores[j + 1];
                    midlet.mainMenu.names[j] = midlet.mainMenu.names[j + 1];
                    midlet.mainMenu.scores[j + 1] = swapScore;
                    midlet.mainMenu.names[j + 1] = swapName;
                    swapCount++;
                }
            }
            if (swapCount == 0) {
                break;
            }
        }
    }

    public final void submit() {
        name = nameField.getString();
        email = emailField.getString();
        country = countryField.getString();
        sortScores();
        // Joins the six sorted name and score pairs with a different separator character at each
        // boundary, so fields are found by position.
        scoreData = midlet.mainMenu.names[0] + "@" + midlet.mainMenu.scores[0] + "/" + midlet.mainMenu.names[1] + "*" +
                midlet.mainMenu.scores[1] + "~" + midlet.mainMenu.names[2] + "^" + midlet.mainMenu.scores[2] + "(" +
                midlet.mainMenu.names[3] + ")" + midlet.mainMenu.scores[3] + "!" + midlet.mainMenu.names[4] + "#" +
                midlet.mainMenu.scores[4] + "%" + midlet.mainMenu.names[5] + "&" + midlet.mainMenu.scores[5];
        // 레벨 정보 추가
        midlet.savedData = name + "::" + email + "::" + country + "::lv" + midlet.mainMenu.stageCount;
        // savedData ends with the level entry and no trailing "::", so the constructor's parser
        // reads back only name, email and country; "$" divides the table from this profile.
        scoreData = scoreData + "$" + midlet.savedData;
        ScoreStorage.save(scoreData);
    }
}
