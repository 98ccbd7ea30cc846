package haibison.android.fad7;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the maker's fad7 library: a Toolbar, fragments and runtime permissions. */
public class ActivityWithFragments extends FragmentActivity {

    public static final String EXTRA_USE_TOOLBAR_AS_ACTION_BAR
            = "haibison.android.fad7.USE_TOOLBAR_AS_ACTION_BAR";

    private static final int REQUEST_PERMISSIONS = 0x7ad7;

    private PermissionsHandler permissionsHandler;

    public interface PermissionsHandler {
        boolean shouldFinishWhenRequestingPermissionsNotApproved();

        String[] getPermissions();

        CharSequence getPermissionsDetailsMessage();

        CharSequence getUserDenialExplainingMessage();

        void onPermissionsApproved();
    }

    public class IntentBuilder {
        public IntentBuilder setUseToolbarAsActionBar() {
            getIntent().putExtra(EXTRA_USE_TOOLBAR_AS_ACTION_BAR, true);
            return this;
        }
    }

    public IntentBuilder assignIntentBuilder() {
        return new IntentBuilder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        if (getIntent().getBooleanExtra(EXTRA_USE_TOOLBAR_AS_ACTION_BAR, false)) {
            final Toolbar toolbar = new Toolbar(this);
            layout.addView(toolbar);
            setActionBar(toolbar);
        }
        final FrameLayout container = new FrameLayout(this);
        container.setId(android.R.id.widget_frame);
        layout.addView(container);
        setContentView(layout);
    }

    public void setPermissionsHandler(PermissionsHandler handler) {
        permissionsHandler = handler;
        final List<String> missing = new ArrayList<>();
        for (final String permission : handler.getPermissions())
            if (ContextCompat.checkSelfPermission(this, permission)
                    != PackageManager.PERMISSION_GRANTED)
                missing.add(permission);

        if (missing.isEmpty()) {
            handler.onPermissionsApproved();
        } else {
            showMessage(handler.getPermissionsDetailsMessage());
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]),
                    REQUEST_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_PERMISSIONS)
            return;

        for (final int result : grantResults)
            if (result != PackageManager.PERMISSION_GRANTED) {
                showMessage(permissionsHandler.getUserDenialExplainingMessage());
                if (permissionsHandler.shouldFinishWhenRequestingPermissionsNotApproved())
                    finish();
                return;
            }
        permissionsHandler.onPermissionsApproved();
    }

    private void showMessage(CharSequence message) {
        if (message != null)
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
