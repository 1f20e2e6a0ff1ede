/*
 * Holds the content URIs that clients pass to the provider. Each path matches one URI_MATCHER
 * entry.
 */
package biz.lanlarex.android.gas.data.provider;

import android.net.Uri;

/**
 * URIs for accessing the application content provider.
 */
public final class ProviderUris {

  public static final Uri CSV_EXPORT_URI = Uri.parse("content://org.example.android.gas.provider.ContentProvider"
      + "/csv_export");
  /**
   * A query on this URI returns a null cursor.
   */
  public static final Uri JSON_EXPORT_URI = Uri.parse("content://org.example.android.gas.provider.ContentProvider"
      + "/json_export");
  public static final Uri STATS_URI = Uri.parse("content://org.example.android.gas.provider.ContentProvider"
      + "/stats");
  /**
   * Deleting through this URI needs a selection whose first argument is the vehicle id.
   */
  public static final Uri VEHICLE_URI = Uri.parse("content://org.example.android.gas.provider.ContentProvider"
      + "/vehicle");
  /**
   * Append ?limit=N to cap the rows a query returns.
   */
  public static final Uri LOG_ENTRY_URI = Uri.parse("content://org.example.android.gas.provider.ContentProvider"
      + "/logentry");
  public static final Uri MAIN_LOG_QUERY_URI = Uri.parse("content://org.example.android.gas.provider.ContentProvider"
      + "/mainlogquery");
}
