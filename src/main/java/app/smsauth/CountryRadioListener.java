/*
 * Copies the tag of the checked radio button into the activity's selected country, then refreshes
 * the activity.
 */
package app.smsauth;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.Optional;

import org.veldevia.webapp.mobile.FairvoiceDeploymentActivity;

public final class CountryRadioListener implements RadioGroup.OnCheckedChangeListener {
  public final FairvoiceDeploymentActivity activity;

  public CountryRadioListener(FairvoiceDeploymentActivity activity) {
    this.activity = activity;
  }

  @Override public void onCheckedChanged(RadioGroup radios, int id) {
    // When no view has the id, as with -1 after the group is cleared, the selection becomes null.
    activity.selectedCountry = Optional.ofNullable((RadioButton) radios.findViewById(id)).
        map(it -> (String) it.getTag()).orElse(null);
    activity.refreshCountryLabel();
  }
}
