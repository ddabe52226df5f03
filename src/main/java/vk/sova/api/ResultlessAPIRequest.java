/*
 * A request whose result is just whether the API answered 1.
 */
package vk.sova.api;

import org.json.JSONObject;

/** A method whose answer is 1 on success. */
public class ResultlessAPIRequest extends VKAPIRequest<Boolean> {
    public ResultlessAPIRequest(String method) {
        super(method);
    }

    @Override
    public Boolean parse(JSONObject o) throws Exception {
        // Any other integer gives false; a missing or non-integer response throws, and exec turns
        // that into an error with code -1.
        return o.getInt("response") == 1;
    }
}
