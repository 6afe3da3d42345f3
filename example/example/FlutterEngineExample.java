/*
 * Example, not a test: plays the Flutter engine for AnalyticsPlugin under Robolectric, as a
 * Flutter app would drive it. It attaches the plug-in through the stubs/ binding, sends method
 * calls over the plug-in's channel and prints each reply, waits until the Hydra batch has been
 * sent, detaches, and shows the two view-model lambdas. Run it with the stand-in server of stubs/
 * running (README), which prints what the collector receives.
 */
package example;

import android.app.Application;

import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.lifecycle.viewmodel.CreationExtras;

import com.lansano.otpublishers.headless.UI.fragment.CreationExtrasLambda;
import com.lansano.otpublishers.headless.UI.fragment.StoreOwnerLambda;
import com.norravia.analytics.analytics.AnalyticsPlugin;
import com.solrarel.clm.clm_android_ninja_base.Ninja;
import com.solrarel.clm.clm_android_ninja_base.config.ConfigurationManager;
import com.solrarel.clm.clm_android_ninja_base.preferences.PreferencesManager;
import com.solrarel.clm.clm_android_ninja_hydra.queue.TracksDB;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import kotlin.LazyKt;

/**
 * Robolectric supplies a working Application, so Ninja's SharedPreferences and the Hydra queue
 * work without a device or emulator.
 */
@RunWith(RobolectricTestRunner.class)
public class FlutterEngineExample {

    /**
     * Every call is sent under this name, and only a handler registered on the messenger under the
     * same name answers it.
     */
    private static final String CHANNEL = "com.norravia.mobile-platform/plugin/analytics";

    /**
     * One messenger is shared by the binding and call, so the handler the plug-in registers while
     * attaching is the one that call reaches.
     */
    private final BinaryMessenger messenger = new BinaryMessenger();

    /**
     * Runs the class through JUnitCore so it starts as a plain program; failure traces are printed
     * and the exit code is 0 only when the run passed.
     */
    public static void main(String[] args) {
        org.junit.runner.Result result = JUnitCore.runClasses(FlutterEngineExample.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Prints whichever of the three Result callbacks the handler uses, tagged with the method
     * name; a false return from send is reported as no handler on the channel.
     */
    private void call(String method, Object arguments) {
        boolean delivered = messenger.send(CHANNEL, new MethodCall(method, arguments), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                System.out.println(method + " -> success: " + result);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                System.out.println(method + " -> error " + errorCode + ": " + errorMessage);
            }

            @Override
            public void notImplemented() {
                System.out.println(method + " -> notImplemented");
            }
        });
        if (!delivered) {
            System.out.println(method + " -> not delivered: no handler on " + CHANNEL);
        }
    }

    /**
     * When type is null the eventType key is left out altogether rather than stored as null, so
     * the plug-in sees the argument as missing.
     */
    private static Map<String, Object> event(String name, String type, Map<String, Object> params) {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("eventName", name);
        if (type != null) {
            arguments.put("eventType", type);
        }
        arguments.put("params", params);
        return arguments;
    }

    /**
     * Polls every 50 ms, at most 300 times, so it gives up after about 15 seconds (300 × 50 ms =
     * 15,000 ms) without failing; the value printed next shows whether the condition was met.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void run() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        FlutterPluginBinding binding = new FlutterPluginBinding(application, messenger);
        AnalyticsPlugin plugin = new AnalyticsPlugin();
        // Every call below goes to the handler the plug-in sets up on the shared messenger while
        // it attaches here.
        plugin.onAttachedToEngine(binding);

        call("getPlatformVersion", null);

        Map<String, Object> analyticsConfig = new HashMap<>();
        analyticsConfig.put("buildVersion", "1.0.0");
        analyticsConfig.put("isDebugMode", false);
        analyticsConfig.put("countryCode", "PT");
        Map<String, Object> initArguments = new HashMap<>();
        initArguments.put("analyticsConfig", analyticsConfig);
        // The config map goes nested under the analyticsConfig key, carrying the build version,
        // the debug flag and the country code.
        call("initializeAnalytics", initArguments);
        // Read right after initialization returns, so it can still differ from the version printed
        // after the wait below.
        System.out.println("matrix applied at start: " + ConfigurationManager.getInstance().getMatrixVersion());
        // the fetched matrix is saved as the default once it is applied
        waitFor(() -> !"no_mapping".equals(PreferencesManager.getDefaultMapping()));
        System.out.println("matrix after the fetch: " + ConfigurationManager.getInstance().getMatrixVersion());

        // The same params map is reused for all four events.
        Map<String, Object> params = new HashMap<>();
        params.put("item_id", "42");
        params.put("origin", "home");
        // Two typed events, one with no type and one more plain event, all with the same params,
        // so the replies can be compared per type.
        call("trackEvent", event("home_view", "event", params));
        call("trackEvent", event("listing", "pageView", params));
        call("trackEvent", event("no_type", null, params));
        call("trackEvent", event("purchase", "event", params));
        call("getSession", null);
        call("getSessionLong", null);
        // A method name that none of the calls above uses, to show which reply the plug-in gives
        // for it.
        call("unknownMethod", null);

        // get("H") returns null when nothing is registered under that key; flush then throws
        // NullPointerException and fails the run.
        Ninja.getTrackers().get("H").flush();
        // Opened on the same Application only to read how many tracks are still queued.
        TracksDB queue = new TracksDB(application);
        // Waits until the queue is empty or the 15-second limit passes.
        waitFor(() -> queue.size() == 0);
        System.out.println("tracks still queued after the flush: " + queue.size());
        queue.close();

        // The call after detaching shows what the channel answers once the plug-in has let go of
        // the binding.
        plugin.onDetachedFromEngine(binding);
        call("getPlatformVersion", null);

        ViewModelStore store = new ViewModelStore();
        // A ViewModelStoreOwner built as a lambda over the store, implementing nothing else.
        ViewModelStoreOwner owner = () -> store;
        StoreOwnerLambda storeOwnerLambda = new StoreOwnerLambda(() -> owner);
        // Identity comparison: true only when the very owner the producer returned comes back.
        System.out.println("StoreOwnerLambda -> the producer's owner: " + (storeOwnerLambda.invoke() == owner));
        // LazyKt.lazy defers the producer until the lambda first reads the owner.
        CreationExtrasLambda creationExtrasLambda = new CreationExtrasLambda(LazyKt.lazy(() -> owner));
        System.out.println("CreationExtrasLambda -> empty extras for an owner without a default factory: "
                + (creationExtrasLambda.invoke() == CreationExtras.Empty.INSTANCE));
    }
}
