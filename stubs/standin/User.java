/*
 * Stand-in backend (the app's servers can't be reached here): one registered user and the
 * state the endpoints keep for them.
 */
package standin;

public class User {
    public final String phone;
    public String password;
    public String nickname = "";
    /** The trading password, null until set; a pay token is handed out for it. */
    public String payPassword;
    public String payToken;
    /** Trading account review: 0 not opened, 1 in review, 2 approved, 3 rejected. */
    public int checked;
    /** 1 once the account trades real money. */
    public int isTrue;
    public final Account account = new Account();
    /** The avatar last uploaded (JPEG), null until then. */
    public byte[] headImage;

    public User(String phone, String password) {
        this.phone = phone;
        this.password = password;
    }
}
