/**
 * 통계 - 게임 시간
 */
final class Stats {

    int playTime;
}
