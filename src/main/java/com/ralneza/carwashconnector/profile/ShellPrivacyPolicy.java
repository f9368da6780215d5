/*
 * Shows the brand's privacy policy URL from the brand data in a WebView, reusing the terms and
 * conditions layout; a back button tap returns to the previous screen.
 */
package com.ralneza.carwashconnector.profile;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.ralneza.carwashconnector.R;
import com.ralneza.carwashconnector.database.BrandDataObserver;
import com.ralneza.carwashconnector.database.LinksUrl;

/**
 * Shows the brand's privacy policy page (mobileAppAssets.linksURL.privacyPolicy) in a WebView,
 * with the same back control as the terms and conditions.
 */
public class ShellPrivacyPolicy extends Activity implements View.OnClickListener
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shell_terms_and_conditions);

        WebView webView = (WebView)findViewById(R.id.webView);
        // When the brand data has no mobile assets, nothing is loaded and the WebView stays blank.
        if (BrandDataObserver.getInstance().hasMobileAssets()) {
            LinksUrl links = BrandDataObserver.getInstance().getBrandData().getMobileAppAssets().getLinksURL();
            // A null links object or an empty privacy policy URL also leaves the page blank.
            if (links != null && !links.getPrivacyPolicy().isEmpty())
                webView.loadUrl(links.getPrivacyPolicy());
        }
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.backBtn)
            onBackPressed();
    }
}
