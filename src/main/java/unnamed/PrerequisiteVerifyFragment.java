/*
 * Shows a fixed verification screen by inflating its layout and keeps no state.
 */
package unnamed;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.landevia.econstat.R;

public class PrerequisiteVerifyFragment extends Fragment {
	
	/**
	 * Public no-argument constructor, which the framework needs in order to recreate the fragment
	 * after a restart.
	 */
	public PrerequisiteVerifyFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_prerequisite_verify, container, false);
	}
}
