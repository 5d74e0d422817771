package com.dorrobex.cmsv6;

import android.app.Activity;
import android.content.Context;

import com.babelstar.gviewer.NetClient;
import com.uzmap.pkg.uzcore.uzmodule.AppInfo;
import com.uzmap.pkg.uzcore.uzmodule.ApplicationDelegate;

/**
 *  impl UZApplication onApplicationCreate
 */
public class Cmsv6Delegate extends ApplicationDelegate {

	// False after an activity's finish uninitialized the client, until the next resume.
	private boolean initialized;
    
	@Override
    public void onApplicationCreate(Context context, AppInfo info) {
		// Initializes the native client at app start, before any module method calls
		// NetClient.
		NetClient.Initialize("");
		initialized = true;
	}
	
	@Override
    public void onActivityResume(Activity activity, AppInfo info) {
		// An activity that finished took the client down; the app goes on, so it comes back here.
		if (!initialized) {
			NetClient.Initialize("");
			initialized = true;
		}
    }

    @Override
    public void onActivityPause(Activity activity, AppInfo info) {
    }

    @Override
    public void onActivityFinish(Activity activity, AppInfo info) {
        // Runs on every activity finish and pairs with the initialize calls above.
        NetClient.UnInitialize();
        initialized = false;
    }
	
	@Override
    public boolean supportMulti() {
       return false;
    }
}
