/*
 * Stand-in backend (the app's servers can't be reached here): one path's handler.
 */
package standin;

import org.json.JSONObject;

public interface Endpoint {
    JSONObject handle(Call call) throws Exception;
}
