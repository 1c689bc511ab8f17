package com.galritro.songs.amardig;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The launcher: a grid of the app's audio player screens. Tapping a cell opens that screen.
 */
public class DashboardActivity extends Activity {

	/** The audio player screens, in the order the grid shows them. */
	static final Class<?>[] SCREENS = {
		AudioplayerActivity.class,
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dashboard);
		RecyclerView grid = (RecyclerView) findViewById(R.id.dashboard_grid);
		grid.setLayoutManager(new ColumnGridLayoutManager(this,
				getResources().getInteger(R.integer.dashboard_span_count)));
		grid.setAdapter(new ScreenAdapter());
	}

	/** The screen's label from the manifest. */
	CharSequence labelOf(Class<?> screen) {
		try {
			PackageManager pm = getPackageManager();
			return pm.getActivityInfo(new ComponentName(this, screen), 0).loadLabel(pm);
		} catch (PackageManager.NameNotFoundException e) {
			return screen.getSimpleName();
		}
	}

	private final class ScreenAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
					.inflate(R.layout.dashboard_cell, parent, false)) {
			};
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			final Class<?> screen = SCREENS[position];
			TextView cell = (TextView) holder.itemView;
			cell.setText(labelOf(screen));
			cell.setOnClickListener(v -> startActivity(new Intent(DashboardActivity.this, screen)));
		}

		@Override
		public int getItemCount() {
			return SCREENS.length;
		}
	}
}
