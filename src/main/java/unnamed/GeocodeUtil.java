/*
 * Turns coordinates into an Address, or a place name into Addresses, first through the Android
 * Geocoder and, only when that call throws IOException, through the Google Geocoding web service
 * with the given key. Both web methods build a URL, fetch the answer with an HTTP GET and parse it
 * with Gson into Category. Each item of the first section whose options include locality becomes
 * one Address. The three private helpers scan that same item collection for the postal code,
 * street number and route labels that the reverse lookup needs.
 */
package unnamed;

import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

import com.google.gson.Gson;

/**
 * Proxy locality geocoding.
 */
public class GeocodeUtil
{
	/**
	 * Returns the first Address from the device geocoder, or null. The web lookup runs only on
	 * IOException; a null or empty list from the geocoder returns null without trying it, and web
	 * failures are logged and also leave null.
	 */
	public static Address reverseGeocodeAddress(
			Geocoder geocoder, double latitude, double longitude, String key)
	{
		List<Address> addrList = null;
		Address addr = null;
		/* Full address */
		try
		{
			// Asks for at most one result, since only the first is used.
			addrList = geocoder.getFromLocation(latitude, longitude, 1);
			if (addrList != null && addrList.size() > 0 && addrList.get(0)!=null)
			{
				addr = addrList.get(0);
			}
		}

		catch (IOException e)
		{
            Log.e(GeocodeUtil.class.getSimpleName(), "@@ locality not found", e);
			try
			{
				// The web list may hold several entries, one per locality item; only the first is
				// kept.
				addrList = reverseGeocodeWeb(latitude, longitude,key);
				if (addrList != null && addrList.size() > 0 && addrList.get(0)!=null)
				{
					addr = addrList.get(0);
				}
			} catch (IOException e1){
				Log.e(GeocodeUtil.class.getSimpleName(), "@@ locality not found", e1);
			} catch (JSONException e1){
				Log.e(GeocodeUtil.class.getSimpleName(), "@@ locality not found", e1);
			}
		}
		return addr;
	}
    /**
     * When it returns, the list is never null: it is empty when the parsed name is not OK or there
     * are no sections. Network and parsing errors are thrown to the caller.
     */
    public static List<Address> reverseGeocodeWeb(double latitude, double longitude,String key) throws IOException, JSONException{
        String baseUrl = "https://maps.googleapis.com/maps/api/geocode/json?latlng=%1$s,%2$s&sensor=true&location_type=ROOFTOP&language=fr&key=";
        // The key is appended before formatting, so pageUrl is the full request URL; the logged
        // copy formats baseUrl alone.
        String url = baseUrl+key;

        String lat = Double.toString(latitude);
        String lon = Double.toString(longitude);
        // Ensures each value is written with a dot, like 48.85, inside latlng=lat,lon.
        lat = lat.replaceAll(",", ".");
        lon = lon.replaceAll(",", ".");
        String pageUrl = String.format(Locale.ENGLISH, url, lat, lon);
        // the API key is kept out of the log
        Log.e("URL MAP ", String.format(Locale.ENGLISH, baseUrl, lat, lon));
        HttpGet httpGet = new HttpGet(pageUrl);
        HttpClient client = new DefaultHttpClient();
        StringBuilder builder = new StringBuilder();
        HttpResponse response = client.execute(httpGet);
        HttpEntity entity = response.getEntity();
        // decoded as UTF-8 (or the charset the answer names), so accented names stay whole
        builder.append(EntityUtils.toString(entity, "UTF-8"));
        String json = builder.toString();
        Category place = new Gson().fromJson(json, Category.class);
        List<Address> list = new ArrayList<Address>();
        if("OK".equalsIgnoreCase(place.getName())
                && place.getSections() != null
                && place.getSections().size() >0){
            // first sections
            Collection<Option> adresses = place.getSections().get(0).getItems();
            // Every item tagged locality yields one Address, so the list can hold more than one.
            // The street line, postal code and coordinates come from the whole first section, not
            // from that item.
            for (Option item : adresses){
                Collection<String> options = item.getOptions();
                for(String option : options){
                    if("locality".equalsIgnoreCase(option)){
                        Address address = new Address(Locale.getDefault());
                        // A label that is not found comes back as null, which string concatenation
                        // writes as the text null.
                        String adressLine = getStreetNumber(adresses)+ " "+getRoute(adresses);
                        address.setAddressLine(0, adressLine);
                        address.setLocality(item.getLabel());
                        address.setPostalCode(getPostalCode(adresses));
                        // Coordinates are set only when the section carries a location with
                        // coordinates; otherwise the Address has no latitude or longitude.
                        if(place.getSections().get(0).getLocation() != null && place.getSections().get(0).getLocation().getCoordinates() != null) {
                            address.setLatitude(place.getSections().get(0).getLocation().getCoordinates().getLatitude());
                            address.setLongitude(place.getSections().get(0).getLocation().getCoordinates().getLongitude());
                        }

                        list.add(address);
                    }
                }

            }
        }
        return list;
    }

    /**
     * Scans every item without stopping, so if several items carry postal_code the last one's
     * label wins; returns null when none does.
     */
    private static String getPostalCode(Collection<Option> adresses){
        String res = null;
        for (Option item : adresses){
            Collection<String> options = item.getOptions();
            for(String option : options){
                if("postal_code".equalsIgnoreCase(option)){
                   res = item.getLabel();
                }
            }

        }
        return res;
    }
    /**
     * Same scan as getPostalCode, for street_number: the last match wins, and null means none was
     * found.
     */
    private static String getStreetNumber(Collection<Option> adresses){
        String res = null;
        for (Option item : adresses){
            Collection<String> options = item.getOptions();
            for(String option : options){
                if("street_number".equalsIgnoreCase(option)){
                   res = item.getLabel();
                }
            }

        }
        return res;
    }

    /**
     * Same scan, for route.
     */
    private static String getRoute(Collection<Option> adresses){
        String res = null;
        for (Option item : adresses){
            Collection<String> options = item.getOptions();
            for(String option : options){
                if("route".equalsIgnoreCase(option)){
                   res = item.getLabel();
                }
            }

        }
        return res;
    }
	/**
	 * Returns up to 30 matches from the device geocoder. The web service is tried only when that
	 * call throws IOException, and if the web call fails too the result is null. A list from the
	 * web call can be empty but not null.
	 */
	public static List<Address> geocodeLocationName(Geocoder geocoder, String locationName,String key)
	{
		List<Address> addrList = null;

        try {
			addrList = geocoder.getFromLocationName(locationName, 30);
		} catch (IOException e) {
            Log.e(GeocodeUtil.class.getSimpleName(), "@@ locality not found", e);
			e.printStackTrace();
			try {
                addrList = geocodeLocationWeb(locationName,key);
			} catch (IOException e1) {
				Log.e(GeocodeUtil.class.getSimpleName(), "@@ locality not found", e1);
				e1.printStackTrace();
			} catch (JSONException e1) {
				Log.e(GeocodeUtil.class.getSimpleName(), "@@ locality not found", e1);
				e1.printStackTrace();
			}

		}
		return addrList;
	}

    /**
     * Unlike the reverse lookup, each Address gets the section's title as its address line and no
     * postal code.
     */
    public static List<Address> geocodeLocationWeb(String locationName,String key) throws IOException, JSONException{
        String baseUrl = "https://maps.googleapis.com/maps/api/geocode/json?address=%1$s&sensor=true&language=fr&key=";
        String url = baseUrl+key;

        // URL-encoded as UTF-8 so spaces and accented letters survive in the address parameter; a
        // space, for example, becomes +.
        String lo  = URLEncoder.encode(locationName, "UTF-8");
        String pageUrl = String.format(Locale.ENGLISH, url, lo);
        // the API key is kept out of the log
        Log.e("URL MAP ", String.format(Locale.ENGLISH, baseUrl, lo));
        HttpGet httpGet = new HttpGet(pageUrl);
        HttpClient client = new DefaultHttpClient();
        StringBuilder builder = new StringBuilder();
        HttpResponse response = client.execute(httpGet);
        HttpEntity entity = response.getEntity();
        // decoded as UTF-8 (or the charset the answer names), so accented names stay whole
        builder.append(EntityUtils.toString(entity, "UTF-8"));
        String json = builder.toString();
        Category place = new Gson().fromJson(json, Category.class);
        List<Address> list = new ArrayList<Address>();
        if("OK".equalsIgnoreCase(place.getName())
                && place.getSections() != null
                && place.getSections().size() >0){
            // first sections
            Section section = place.getSections().get(0);
            String formatedAddress = section.getTitle();
            Collection<Option> adresses = section.getItems();
            for (Option item : adresses){
                Collection<String> options = item.getOptions();
                for(String option : options){
                    if("locality".equalsIgnoreCase(option)){
                        Address address = new Address(Locale.getDefault());
                        address.setAddressLine(0, formatedAddress);
                        address.setLocality(item.getLabel());
                        if(section.getLocation() != null && section.getLocation().getCoordinates() != null) {
                            address.setLatitude(section.getLocation().getCoordinates().getLatitude());
                            address.setLongitude(section.getLocation().getCoordinates().getLongitude());
                        }

                        list.add(address);
                    }
                }



            }
        }
        return list;
    }


}
