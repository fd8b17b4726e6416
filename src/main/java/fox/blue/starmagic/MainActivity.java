/*
 * Plays one video full-screen by pointing a JavaScript-enabled WebView at the embed page for the
 * id passed in the intent.
 */
package fox.blue.starmagic;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Plays one episode: FeedActivity starts it with the extra "url", the episode's video id.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The tests read this field to check, through the WebView shadow, which address was last
     * loaded.
     */
    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        // The embedded player needs JavaScript.
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        // getStringExtra gives null for an absent extra, and string concatenation turns that into
        // the text "null" in the address.
        webView.loadUrl("https://www.youtube.com/embed/" + getIntent().getStringExtra("url"));
    }
}
