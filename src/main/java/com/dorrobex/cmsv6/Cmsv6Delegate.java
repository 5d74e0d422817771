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
    
	@Override
    public void onApplicationCreate(Context context, AppInfo info) {
		// Initializes the native client once, at app start, before any module method calls
		// NetClient.
		NetClient.Initialize("");
	}
	
	@Override
    public void onActivityResume(Activity activity, AppInfo info) {
    }

    @Override
    public void onActivityPause(Activity activity, AppInfo info) {
    }

    @Override
    public void onActivityFinish(Activity activity, AppInfo info) {
        // Runs on every activity finish and pairs with the initialize call above.
        NetClient.UnInitialize();
    }
	
	@Override
    public boolean supportMulti() {
       return false;
    }
}
