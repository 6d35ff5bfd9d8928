package base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The AppCompatActivity that every AndroidX screen of the app extends.
 */
public class BaseActivity extends AppCompatActivity {
}
