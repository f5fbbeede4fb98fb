/*
 * Stand-in for an ad network, not a real one. It fills every load and shows a plain placeholder,
 * a solid colour per ad type with the type's name, in the container it is given, or in a
 * full-screen Dialog when there is none. It reports SHOW_AD and CLOSE_AD to ChannelCallbackHelper.
 */
package adnetwork;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zeus.sdk.ad.base.AdCallbackType;
import com.zeus.sdk.ad.base.AdType;
import com.zeus.sdk.ad.plugin.ChannelCallbackHelper;
import com.zeus.sdk.ad.plugin.IAdPlugin;

import java.util.EnumMap;
import java.util.Map;

public class PlaceholderAdPlugin implements IAdPlugin {
    // One dark colour per AdType, in its order, each readable under white text.
    private static final int[] COLORS = {0xFF424242, 0xFF1565C0, 0xFF6A1B9A, 0xFFB71C1C, 0xFF2E7D32, 0xFFE65100, 0xFF00695C};
    private final Map<AdType, View> views = new EnumMap<>(AdType.class);
    private final Map<AdType, Dialog> dialogs = new EnumMap<>(AdType.class);

    @Override
    public boolean loadAd(AdType adType) {
        return true;
    }

    @Override
    public void showAd(Activity activity, final AdType adType, ViewGroup container, Bundle extras) {
        TextView view = new TextView(activity);
        view.setText(adType.name());
        view.setTextColor(Color.WHITE);
        view.setTextSize(20);
        view.setGravity(Gravity.CENTER);
        view.setPadding(16, 16, 16, 16);
        view.setBackgroundColor(COLORS[adType.ordinal()]);
        if (container != null) {
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            views.put(adType, view);
        } else {
            Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            dialog.setContentView(view);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    ChannelCallbackHelper.getInstance().onCallback(adType, AdCallbackType.CLOSE_AD);
                }
            });
            dialog.show();
            dialogs.put(adType, dialog);
        }
        ChannelCallbackHelper.getInstance().onCallback(adType, AdCallbackType.SHOW_AD);
    }

    @Override
    public void closeAd(AdType adType) {
        View view = views.remove(adType);
        Dialog dialog = dialogs.remove(adType);
        if (dialog != null) {
            dialog.dismiss();
        } else if (view != null) {
            ((ViewGroup) view.getParent()).removeView(view);
            ChannelCallbackHelper.getInstance().onCallback(adType, AdCallbackType.CLOSE_AD);
        }
    }
}
