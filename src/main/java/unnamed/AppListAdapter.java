/*
 * Binds the activity's visibleApps into rows, reading the list again on every count and bind, so
 * the activity only has to replace the list and notify. Each bind gives the row's check box a new
 * kind 1 ClickHandler that edits the activity's scope. Notifications reach the RecyclerView
 * through observable as well as through the adapter's own channel.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.github.bratevel.nohansfreeze.MainActivity;
import io.github.bratevel.nohansfreeze.R;

/** Shows the activity's visible apps, one row each: label, package name and whitelist check. */
public final class AppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public MainActivity activity;
    public AdapterObservable observable;
    public int b;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app, parent, false);
        // ViewHolder is abstract, hence the empty subclass; row views are looked up again at every
        // bind rather than cached.
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AppEntry app = (AppEntry) activity.visibleApps.get(position);
        View row = holder.itemView;
        ((TextView) row.findViewById(R.id.tvLabel)).setText(app.label);
        ((TextView) row.findViewById(R.id.tvPackage)).setText(app.packageName);
        CheckBox check = row.findViewById(R.id.cbWhitelisted);
        // The check mirrors scope at bind time, so a recycled row never keeps the previous app's
        // state.
        check.setChecked(activity.scope.contains(app.packageName));
        // A fresh listener per bind ties clicks to this row's current app; a listener kept from an
        // earlier bind would edit the wrong package.
        ClickHandler toggle = new ClickHandler(1);
        toggle.activity = activity;
        toggle.app = app;
        // A click listener rather than a checked-change listener, so the setChecked call above
        // never counts as a user edit.
        check.setOnClickListener(toggle);
    }

    @Override
    public int getItemCount() {
        return activity.visibleApps.size();
    }

    // The activity notifies through observable, so the RecyclerView's observer is registered there too.
    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.registerAdapterDataObserver(observer);
        // Registering in both places keeps the adapter's own notify methods working alongside
        // observable's.
        observable.registerObserver(observer);
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.unregisterAdapterDataObserver(observer);
        // Mirrors registration, so a detached RecyclerView gets no more changes from observable.
        observable.unregisterObserver(observer);
    }
}
