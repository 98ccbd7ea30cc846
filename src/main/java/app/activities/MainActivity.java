package app.activities;

/** The launcher screen. BaseActivity runs the app's start jobs for this exact class. */
public class MainActivity extends BaseActivity {
}
