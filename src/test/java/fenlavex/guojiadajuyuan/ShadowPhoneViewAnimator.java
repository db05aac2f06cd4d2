package fenlavex.guojiadajuyuan;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own ViewAnimator shadow keeps the displayed child in a field of its own, which the
 * real removeViewAt and addView never see, so the ViewFlipper shows the wrong page after a flip. This
 * empty shadow takes its place (robolectric.properties) and lets the real ViewAnimator run, as on a
 * phone.
 */
@Implements(ViewAnimator.class)
public class ShadowPhoneViewAnimator extends ShadowViewGroup {
}
