/*
 * Example, not a test: a game's use of the SDK, with Robolectric as the Android host and the
 * stand-ins from stubs/ as the ad server and ad network. Run it with: mvn -B test -Dtest=GameExample
 */
package example;

import android.app.Activity;
import android.os.Bundle;

import com.zeus.sdk.ad.AresAdSdk;
import com.zeus.sdk.ad.base.AdType;
import com.zeus.sdk.ad.controller.AdController;
import com.zeus.sdk.ad.plugin.ChannelCallbackHelper;
import com.zeus.sdk.ad.tool.PluginTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GameExample {

    /** The game's activity: it starts the SDK when it is created. */
    public static class GameActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The strategy path is relative, so it resolves against the working directory; run
            // from the project root.
            AresAdSdk.getInstance().init(this, new File("stubs/ad-strategy.json").toURI().toString());
        }

        void play() {
            AdController ads = AresAdSdk.getInstance().getAdController();
            ads.showBannerAd(this, 0, "home");
            report("showBannerAd(home)", AdType.BANNER);

            AdType rewardType = ads.getRewardAdType(this, "revive");
            System.out.println("getRewardAdType(revive) gave " + rewardType);
            ads.showRewardAd(this, "revive", true);
            report("showRewardAd(revive)", AdType.VIDEO);
            ads.closeAd(AdType.VIDEO);

            ads.showInterstitialAd(this, "pause", false);
            report("showInterstitialAd(pause)", AdType.INTERSTITIAL);
        }

        private static void report(String call, AdType adType) {
            System.out.println(call + " gave " + adType + " "
                    + ChannelCallbackHelper.getInstance().getCurrentCallbackType(adType));
        }
    }

    @Test
    public void playGame() throws Exception {
        // This is set before the activity is built, so Android log output from init reaches the
        // console.
        ShadowLog.stream = System.out;
        // setup() takes the activity through create, start and resume, so onCreate starts the SDK
        // here.
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // The SDK reads its strategy and loads its ads on its worker 3 s after init.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        CountDownLatch loaded = new CountDownLatch(1);
        PluginTools.post(loaded::countDown);
        // The result of await is ignored, so if the latch is not counted down within 5 s, play()
        // runs anyway.
        loaded.await(5, TimeUnit.SECONDS);
        game.play();
    }
}
