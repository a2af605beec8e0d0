/*
 * Maps a deep-link URL to a localized joke category name. When the intent carries no recognized
 * link, it falls back to the category extra.
 */
package com.bribezo.utils;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.bribezo.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinksUtils {
    @Nullable
    public static String getCategory(Context context, Intent intent) {
        // getDataString is null for intents without a data URI, which leads straight to the extra.
        String url = intent.getDataString();
        if (url != null) {
            Pattern pattern = Pattern.compile("http://jokesite.example/bribezo-.*");
            Matcher matcher = pattern.matcher(url);
            // find searches anywhere in the URL instead of requiring a full match, so a longer
            // string that contains the site prefix still enters the switch.
            if (matcher.find()) {
                // The switch needs exact string equality. For example, the dinero link returns
                // R.string.dinero, while the same link with a trailing slash or query matches no
                // case and falls to ultimos_bribezo.
                switch (url) {
                    case "http://jokesite.example/bribezo-de-borrachos-1":
                        return context.getResources().getString(R.string.borrachos);
                    case "http://jokesite.example/bribezo-de-dinero-2":
                        return context.getResources().getString(R.string.dinero);
                    case "http://jokesite.example/bribezo-familiares-3":
                        return context.getResources().getString(R.string.familiares);
                    case "http://jokesite.example/bribezo-de-medicos-5":
                        return context.getResources().getString(R.string.medicos);
                    case "http://jokesite.example/bribezo-de-lepe-8":
                        return context.getResources().getString(R.string.lepe);
                    case "http://jokesite.example/bribezo-de-animales-10":
                        return context.getResources().getString(R.string.animales);
                    case "http://jokesite.example/bribezo-de-locos-9":
                        return context.getResources().getString(R.string.locos);
                    case "http://jokesite.example/bribezo-de-jaimito-11":
                        return context.getResources().getString(R.string.Jaimito);
                    case "http://jokesite.example/bribezo-verdes-12":
                        return context.getResources().getString(R.string.verdes);
                    case "http://jokesite.example/bribezo-de-gallegos-13":
                        return context.getResources().getString(R.string.gallegos);
                    case "http://jokesite.example/bribezo-machistas-15":
                        return context.getResources().getString(R.string.machistas);
                    case "http://jokesite.example/bribezo-feministas-14":
                        return context.getResources().getString(R.string.feministas);
                    case "http://jokesite.example/bribezo-variados-7":
                        return context.getResources().getString(R.string.variados);
                    // These two links and any matching URL not listed all resolve to the
                    // ultimos_bribezo category.
                    case "http://jokesite.example/bribezo-cortos":
                    case "http://jokesite.example/bribezo-buenos":
                    default:
                        return context.getResources().getString(R.string.ultimos_bribezo);
                }
            }
        }


        // Reached when there is no data URI or it does not match; the result is null if the extra
        // is absent too.
        return intent.getStringExtra("category");
    }
}
