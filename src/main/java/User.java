/**
 * 사용자 - 점수와 함께 서버로 보내는 UID
 */
final class User {

    String uid;
}
