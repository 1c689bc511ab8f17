/*
 * Launcher screen that lists every class in SCREENS in a RecyclerView grid, labels each cell with
 * the screen's manifest label and starts that screen when tapped. The adapter reads SCREENS by
 * position, so the array's order is the grid's order and its length is the item count. A new
 * screen needs an entry here and, for a proper label, a manifest declaration.
 */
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
		Audioplayer_Player.class,
		Audioplayer_1588855180_e5b86ca5fc.class,
		Audioplayer_1588855270_c82f59df45.class,
		Audioplayer_1588855389_87082472e9.class,
		Audioplayer_1588855480_b60332449c.class,
		Audioplayer_1588855555_09836e3db5.class,
		Audioplayer_1588855671_44931674ad.class,
		Audioplayer_1588855809_65fafd9207.class,
		Audioplayer_1588855878_2f6933796d.class,
		Audioplayer_1588856216_5ebebaf2c8.class,
		Audioplayer_1588856299_11fb7506cd.class,
		Audioplayer_1588856566_ad64a33f69.class,
		Audioplayer_1588856638_439feb11ab.class,
		Audioplayer_1588856693_dbc45bf190.class,
		Audioplayer_1588856807_a192621fe1.class,
		Audioplayer_1588856872_d469487caa.class,
		Audioplayer_1588856934_6c77b1f269.class,
		Audioplayer_1588856995_b1cb942dd0.class,
		Audioplayer_1588857047_3275869d0a.class,
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dashboard);
		RecyclerView grid = findViewById(R.id.dashboard_grid);
		// The column count comes from the dashboard_span_count resource, so it can differ by
		// configuration.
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
			// An activity missing from the manifest gets its simple class name as its label
			// instead of throwing.
			return screen.getSimpleName();
		}
	}

	private final class ScreenAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// ViewHolder is abstract, hence the empty anonymous subclass; attachToRoot is false
			// because the RecyclerView adds the view itself.
			return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
					.inflate(R.layout.dashboard_cell, parent, false)) {
			};
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			final Class<?> screen = SCREENS[position];
			// The cell layout's root must be a TextView, or this cast throws ClassCastException.
			TextView cell = (TextView) holder.itemView;
			cell.setText(labelOf(screen));
			// The listener is reset on every bind, so a recycled cell opens the screen for its
			// current position.
			cell.setOnClickListener(v -> startActivity(new Intent(DashboardActivity.this, screen)));
		}

		@Override
		public int getItemCount() {
			return SCREENS.length;
		}
	}
}
