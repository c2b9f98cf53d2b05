/*
 * Screen that inflates its layout and then fills the shared header bar: title-bar colour, home
 * icon click, a localized title and a hidden right icon.
 */
package jp.co.prineza.myschedule.model;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;

public class AffiliationSearchActivity extends AppVerCheckBaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.affiliation_search_view);

		// Runs after setContentView, since every findViewById in setHeader needs the inflated
		// layout.
		setHeader();
	}

	private void setHeader() {
		ResourceUtils.setTitleBarColor(this,findViewById(R.id.header));

		ImageView leftIcon = findViewById(R.id.headerlefticon);
        MyResources.setHomeIconClick(this, leftIcon);

		TextView title = findViewById(R.id.headertitle);
		int resId = ResourceConverter.convertId(
				R.string.ja_affiliationSearch);
		title.setText(resId);

		View rightIcon = findViewById(R.id.headerrighticon);
		// INVISIBLE rather than GONE keeps the icon's space in the header layout.
		rightIcon.setVisibility(View.INVISIBLE);
	}
}
