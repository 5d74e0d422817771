/*
 * The example host: it does the APICloud engine's part under Robolectric. It builds the window and the
 * engine's web view, tells Cmsv6Delegate of the app's start, reads a calls file (a line per call: module
 * class, method name, JSON parameters), creates each module once, calls jsmethod_<name> or
 * jsmethod_<name>_sync as the engine does, and prints every reply, return value, page event and script.
 * An activity that a module started is then started and named. At the end the page closes and the
 * delegate hears the activity finish.
 * Run: mvn -B -Pexample test -Dcalls=example/calls.txt
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dorrobex.cmsv6.Cmsv6Delegate;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.AppInfo;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UZWebView webView = new UZWebView(activity);
        AppInfo info = new AppInfo();
        Cmsv6Delegate delegate = new Cmsv6Delegate();
        delegate.onApplicationCreate(activity.getApplicationContext(), info);
        Map<String, UZModule> modules = new HashMap<>();
        int events = 0;
        int scripts = 0;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")), StandardCharsets.UTF_8)) {
            String[] call = line.trim().split("\\s+", 3);
            if (call.length < 2 || call[0].startsWith("#")) {
                continue;
            }
            UZModule module = modules.get(call[0]);
            if (module == null) {
                module = (UZModule) Class.forName(call[0]).getConstructor(UZWebView.class).newInstance(webView);
                modules.put(call[0], module);
            }
            UZModuleContext context = new UZModuleContext(new JSONObject(call.length > 2 ? call[2] : "{}"), activity);
            System.out.println("> " + line.trim());
            Method method;
            try {
                method = module.getClass().getMethod("jsmethod_" + call[1], UZModuleContext.class);
            } catch (NoSuchMethodException e) {
                method = module.getClass().getMethod("jsmethod_" + call[1] + "_sync", UZModuleContext.class);
            }
            Object result = method.invoke(module, context);
            if (result != null) {
                System.out.println("  return " + result);
            }
            // Replies from the modules' own threads and the main looper come in during this second.
            for (int i = 0; i < 10; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            shadowOf(Looper.getMainLooper()).idle();
            for (JSONObject reply : context.replies) {
                System.out.println("  reply " + reply);
            }
            for (; events < webView.events.size(); events++) {
                System.out.println("  event " + webView.events.get(events));
            }
            for (; scripts < webView.scripts.size(); scripts++) {
                System.out.println("  script " + webView.scripts.get(scripts));
            }
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) {
                Class<? extends Activity> type = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
                Robolectric.buildActivity(type, started).setup();
                System.out.println("  started " + type.getName() + " " + started.getExtras());
            }
        }
        webView.destroy();
        delegate.onActivityFinish(activity, info);
        System.out.println("done");
    }
}
