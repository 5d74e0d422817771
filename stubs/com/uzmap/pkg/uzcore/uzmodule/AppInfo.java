/*
 * Stand-in for the APICloud engine's description of the running app, handed to delegates.
 */
package com.uzmap.pkg.uzcore.uzmodule;

public class AppInfo {
}
