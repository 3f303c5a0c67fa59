/*
 * Shows a screen titled with the app name whose one text view displays the "package_name" string
 * from the launching intent; when that extra is missing, the text view is left empty.
 */
package in.plt.gujapps.digital.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import in.plt.gujapps.digital.R;

public class RemoveAppNameActivity extends AppCompatActivity {

    private TextView tvAppNameList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remove_appname);
        setTitle(getString(R.string.app_name));
        tvAppNameList = (TextView)findViewById(R.id.tvAppNameList);
        tvAppNameList.setText(getIntent().getStringExtra("package_name"));
    }
}
