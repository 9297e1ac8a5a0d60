/*
 * Stand-in backend (the app's servers can't be reached here): one HTTP request as an endpoint
 * sees it, with the form params, the common headers and the user its token names.
 */
package standin;

import java.util.Map;

public class Call {
    public final String path;
    public final Map<String, String> params;
    public final Map<String, String> headers;
    public final User user;

    Call(String path, Map<String, String> params, Map<String, String> headers, User user) {
        this.path = path;
        this.params = params;
        this.headers = headers;
        this.user = user;
    }

    public String param(String name) {
        String value = params.get(name);
        return value == null ? "" : value;
    }

    public double number(String name, double defValue) {
        try {
            return Double.parseDouble(param(name));
        } catch (NumberFormatException e) {
            return defValue;
        }
    }
}
