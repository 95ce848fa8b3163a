// Stand-in for the Android support library's ActionBarActivity, the deprecated name of
// AppCompatActivity.
package android.support.v7.app;

@Deprecated
public class ActionBarActivity extends AppCompatActivity {
}
