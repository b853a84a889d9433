/*
 * The kind does not change what runs: each flip calls applyFilter, which then sees the switch's
 * new state and redraws the list.
 */
package unnamed;

import android.widget.CompoundButton;

import io.github.bratevel.nohansfreeze.MainActivity;

/** Filters the list again when a switch flips: kind 0 only Xposed, kind 1 system apps. */
public final class SwitchHandler implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public MainActivity activity;

    public SwitchHandler(int kind) {
        this.kind = kind;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        activity.applyFilter();
    }
}
