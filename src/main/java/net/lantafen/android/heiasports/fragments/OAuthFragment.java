/*
 * Shows a screen with a single button that opens OAuthAccessTokenActivity to get an access token.
 * The fragment keeps no state of its own.
 */
package net.lantafen.android.heiasports.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockFragment;

import net.lantafen.android.heiasports.R;
import net.lantafen.android.heiasports.activities.OAuthAccessTokenActivity;

/*
 * OAuth access token authorization fragment
 */
public class OAuthFragment extends SherlockFragment {
	private final String TAG = "OAuthFragment";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    View view = inflater.inflate(R.layout.oauth, container, false);
	    ((Button)view.findViewById(R.id.button_launch_oauth)).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Started with startActivity rather than for a result, so nothing comes back to
                // this fragment.
                Intent intent = new Intent(getActivity(), OAuthAccessTokenActivity.class);
                startActivity(intent);
            }
        });
		return view;
	}
}
