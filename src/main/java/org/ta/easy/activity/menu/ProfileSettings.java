/*
 * Shows the current customer's name, phone and e-mail in editable fields. On save it writes the
 * trimmed values back to the Customer object and to the helper under the current service's id,
 * then closes.
 */
package org.ta.easy.activity.menu;

import android.os.Bundle;
import android.widget.EditText;

import org.ta.easy.R;
import org.ta.easy.activity.BaseActivity;
import org.ta.easy.instances.Customer;
import org.ta.easy.utils.base.BaseHelper;

/**
 * The customer's name, phone and e-mail for the current service, kept in the user table.
 */
public class ProfileSettings extends BaseActivity {

    @Override
    public int setResourceLayout() {
        return R.layout.activity_profile_settings;
    }

    @Override
    public boolean setDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Customer customer = Customer.getInstance();
        final EditText name = findViewById(R.id.name), phone = findViewById(R.id.phone), email = findViewById(R.id.email);
        name.setText(customer.getName());
        phone.setText(customer.getPhone());
        email.setText(customer.getEmail());
        findViewById(R.id.save).setOnClickListener(v -> {
            // Phone is the only required field: a blank or spaces-only phone marks the field and
            // nothing is saved; name and e-mail may be empty.
            if (phone.getText().toString().trim().isEmpty()) {
                phone.setError(getString(R.string.profile_phone_required));
                return;
            }
            // The shared Customer instance is changed in place, so other screens reading it see
            // the new values too.
            customer.setName(name.getText().toString().trim());
            customer.setPhone(phone.getText().toString().trim());
            customer.setEmail(email.getText().toString().trim());
            // Saved under the current service's id, so each service keeps its own profile.
            new BaseHelper(this).saveCustomer(getCurrentIdTaxi(), customer);
            finish();
        });
    }
}
