/*
 * Validates and holds a provider's country, two HTTPS origins and a provider name, and checks
 * redirect URIs against the origin. The constructor rejects bad input with
 * IllegalArgumentException. A built instance therefore always has an upper-case ISO country,
 * origins that passed requireHttpsOrigin, and a trimmed, non-empty name.
 */
package app.smsauth;

import android.net.Uri;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Locale;

/**
 * Immutable Rauthy provider routing data.
 */
public final class ProviderConfig {
  public final String country, origin, apiOrigin, providerName;

  public ProviderConfig(String country, String origin,
      String apiOrigin, String providerName) {
    this.country = normalizeCountry(country);
    requireHttpsOrigin(origin);
    this.origin = origin;
    requireHttpsOrigin(apiOrigin);
    this.apiOrigin = apiOrigin;

    if (providerName == null || providerName.trim().isEmpty()) {
      throw new IllegalArgumentException("A Rauthy provider name is required");
    }

    this.providerName = providerName.trim();
  }

  /** Accept only bare HTTPS origins: lowercase host, no credentials, path, query, fragment or port 443. */
  public static void requireHttpsOrigin(String origin) {
    // Bracketed IPv6 hosts are refused before any parsing.
    if (origin == null || origin.startsWith("[") || origin.contains("//[")) {
      throw new IllegalArgumentException("An HTTPS origin is required");
    }

    try {
      URI uri = new URI(origin);
      int port = uri.getPort();
      if (!"https".equals(uri.getScheme()) || uri.getHost() == null ||
          !uri.getHost().equals(uri.getHost().toLowerCase(Locale.ROOT)) || uri.getRawUserInfo() != null ||
          uri.getRawQuery() != null || uri.getRawFragment() != null || !"".equals(uri.getRawPath()) ||
          port == 0 || port == 443 || port > 65535 ||
          !uri.getRawAuthority().equals(uri.getHost() + (port == -1 ? "" : ":" + port))) {
        throw new IllegalArgumentException(
            "An HTTPS origin without credentials or a path is required");
      }
      // Reparses with android.net.Uri, which must find no user info and the same scheme, host and
      // port.
      if (uri.getHost().startsWith("[") || !isSameOrigin(Uri.parse(origin), origin)) {
        throw new IllegalArgumentException("An HTTPS origin must match itself");
      }
    } catch (URISyntaxException cause) {
      throw new IllegalArgumentException("An HTTPS origin is required", cause);
    }
  }

  public boolean isAllowedRedirect(Uri uri) {
    // A redirect must share the configured origin and have a path; paths starting with
    // /medic/login/oidc are refused.
    return isSameOrigin(uri, origin) && uri.getPath() != null &&
        !uri.getPath().startsWith("/medic/login/oidc");
  }

  public static boolean isSameOrigin(Uri uri, String origin) {
    if (uri == null || uri.getUserInfo() != null) return false;

    Uri expected = Uri.parse(origin);
    // Ports are compared as parsed, so an explicit port never matches an origin written without
    // one, where the port is -1.
    return expected.getScheme().equals(uri.getScheme()) &&
        expected.getHost().equals(uri.getHost()) &&
        expected.getPort() == uri.getPort();
  }

  /** Normalize a country code to an upper-case ISO country code. */
  public static String normalizeCountry(String country) {
    if (country == null) {
      throw new IllegalArgumentException("A country code is required");
    }

    // Trims and upper-cases with the root locale, so " ke " becomes "KE" before the ISO lookup.
    country = country.trim().toUpperCase(Locale.ROOT);
    if (Arrays.asList(Locale.getISOCountries()).contains(country)) return country;
    throw new IllegalArgumentException("An ISO country code is required");
  }
}
