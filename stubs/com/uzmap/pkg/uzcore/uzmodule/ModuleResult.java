/*
 * Stand-in for the APICloud engine's return value of a synchronous module method.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONObject;

public class ModuleResult {
    private final JSONObject json;

    public ModuleResult(JSONObject json) {
        this.json = json;
    }

    public JSONObject json() {
        return json;
    }

    @Override
    public String toString() {
        return String.valueOf(json);
    }
}
