/*
 * Stand-in backend (the app's servers can't be reached here): one registered user and the
 * state the endpoints keep for them.
 */
package standin;

public class User {
    public final String phone;
    public String password;
    public String nickname = "";

    public User(String phone, String password) {
        this.phone = phone;
        this.password = password;
    }
}
