/*
 * Handles two deployment buttons by action. Action 0 saves the selected country and opens its
 * deployment; any other value reopens the deployment of the saved country. The country is kept in
 * shared preferences under "fairvoice-deployment-country".
 */
package app.smsauth;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import deployment.DeploymentManager;

import org.veldevia.webapp.mobile.FairvoiceDeploymentActivity;
import org.veldevia.webapp.mobile.R;

public final class DeploymentClickListener implements View.OnClickListener {
  public final FairvoiceDeploymentActivity activity;
  public final int action;

  public DeploymentClickListener(FairvoiceDeploymentActivity activity, int action) {
    this.action = action;
    this.activity = activity;
  }

  @Override public void onClick(View v) {
    FairvoiceDeploymentActivity a = activity;
    switch (action) {
      case 0:
        // Does nothing unless findDeployment yields a config for the current selection.
        if (a.deploymentManager.findDeployment(a.selectedCountry) != null) {
          DeploymentManager store = a.deploymentManager;
          String country = a.selectedCountry;
          // The stored value is config.country, the normalized code, not the raw selection.
          ProviderConfig config = store.countryConfig.require(country);
          SharedPreferences sp = store.preferences;

          // commit writes synchronously and returns false on failure, so the deployment opens only
          // after the country is stored; otherwise a storage error is shown in the country error
          // view.
          if (!sp.edit().putString("fairvoice-deployment-country", config.country).commit()) {
            ((TextView) a.findViewById(R.id.country_error)).setText(R.string.storage_error);
          } else a.openLogin(a.deploymentManager.findDeployment(a.selectedCountry));
        }
        return;
      default: {
        DeploymentManager store = a.deploymentManager;
        ProviderConfig config = null;
        try {
          config = store.findDeployment(store.preferences.getString("fairvoice-deployment-country", null));
        } catch (ClassCastException e) {
          // a stored value of another type counts as no saved country
        }
        // With no usable saved country, the activity changes its title, shows a long toast and
        // finishes.
        if (config != null) {
          a.openLogin(config);
        } else {
          a.setTitle(2131624016);
          Toast.makeText(a, 2131624015, Toast.LENGTH_LONG).show();
          a.finish();
        }
        return;
      }
    }
  }
}
