package rac.babymonitor;

import android.app.Activity;
import android.os.Bundle;

/**
 * Help screen: what each tab and button does.
 */
public class activity_ayuda extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ayuda);
	}
}
