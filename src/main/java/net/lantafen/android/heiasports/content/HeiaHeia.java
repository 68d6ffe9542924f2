/*
 * Talks to the HeiaHeia web service over OAuth-signed HTTP and turns its XML replies into Sport
 * and TrainingEvent objects. Each request method builds a URL from the current server property,
 * signs the request with the shared consumer, runs it on a new HeiaHttpClient and parses the body
 * with XmlParser. A status other than 200 becomes a HeiaHeiaException, flagged as an OAuth failure
 * on 401. parseTrainingEvent is shared by addTraining, which reads back the created entry, and
 * getTrainingLog, which reads a page of entries.
 */
package net.lantafen.android.heiasports.content;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.lantafen.android.heiasports.utilities.HeiaHttpClient;
import net.lantafen.android.heiasports.utilities.Tools;
import net.lantafen.xml.XmlNode;
import net.lantafen.xml.XmlParser;
import oauth.signpost.OAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.exception.OAuthException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.SAXException;

public class HeiaHeia {
	
	private static final String TAG = "HeiaHeia";
	
    public static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
    public static final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";

    /**
     * The service address comes from the system property heiaheia.server, e.g.
     * http://127.0.0.1:8089 for the stand-in, read on every call so it may change between runs.
     */
    public static final String SERVER_PROPERTY = "heiaheia.server";
    public static final String DEFAULT_SERVER = "https://www.heiaheia.com";
    public static final String CALLBACK_URL = "http://localhost";

    public static String getServer() {
        return System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
    }

    public static String getRequestTokenEndpointUrl() {
        return getServer() + "/oauth/request_token";
    }

    public static String getAccessTokenEndpointUrl() {
        return getServer() + "/oauth/access_token";
    }

    public static String getAuthorizeWebsiteUrl() {
        return getServer() + "/oauth/authorize";
    }

	private static String getSportsUrl() {
		return getServer() + "/api/v1/sports";
	}

	private static String getTrainingLogsUrl() {
		return getServer() + "/api/v1/training_logs";
	}

	/**
	 * Holds the user's token and secret for the lifetime of this object and signs every request.
	 */
	OAuthConsumer consumer;
	
	public HeiaHeia(String token, String tokenSecret) {
	    // Process-wide setting, made before any parsing; it changes the SAX driver that
	    // XMLReaderFactory picks for every reader created afterwards in the process.
	    System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");	            
		consumer = new CommonsHttpOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
		consumer.setTokenWithSecret(token, tokenSecret);
	}
	       
    /**
     * Walks the element's direct children and copies each known tag's text into a new event;
     * unknown tags are ignored and absent tags leave the event's defaults untouched.
     */
    private TrainingEvent parseTrainingEvent(XmlNode element) {
    	TrainingEvent trainingEvent = new TrainingEvent();
    	for (XmlNode node : (List<XmlNode>) element.getChildren()) {
			if (node.getTagName().equals("id")) {
				trainingEvent.setId(node.getText());
			}
			else if (node.getTagName().equals("sport-id")) {
				trainingEvent.setSportId(node.getText());
			}
			else if (node.getTagName().equals("date")) {
				trainingEvent.setDate(node.getText());
			}
			else if (node.getTagName().equals("duration-h")) {
				trainingEvent.setDurationH(node.getText());
			}
			else if (node.getTagName().equals("duration-m")) {
				trainingEvent.setDurationM(node.getText());
			}
			else if (node.getTagName().equals("duration-s")) {
				trainingEvent.setDurationS(node.getText());
			}
			else if (node.getTagName().equals("calories")) {
				trainingEvent.setCalories(node.getText());
			}
			else if (node.getTagName().equals("avg-hr")) {
				trainingEvent.setAvgHR(node.getText());
			}
			else if (node.getTagName().equals("max-hr")) {
				trainingEvent.setMaxHR(node.getText());
			}
			else if (node.getTagName().equals("notes")) {
				trainingEvent.setComment(node.getText());
			}
			else if (node.getTagName().equals("favourite")) {
				// Only the exact text "true" counts; "1" or "TRUE" give false.
				trainingEvent.setFavourite(node.getText().equals("true"));
			}
			else if (node.getTagName().equals("mood")) {
				// Missing or non-numeric mood text falls back to 0 rather than failing the whole
				// event.
				int mood = 0;
				try {
					mood = Integer.parseInt(node.getText());
				}
				catch (NumberFormatException e) {
					// Continue.
				}
				trainingEvent.setMood(mood);
			}			
			else if (node.getTagName().equals("created-at")) {
				trainingEvent.setCreated(node.getText());
			}
			else if (node.getTagName().equals("updated-at")) {
				trainingEvent.setUpdated(node.getText());
			}
			else if (node.getTagName().equals("sport-params")) {
				List<SportParameter> sportParameters = new ArrayList<SportParameter>();
				for (XmlNode paramNode : (List<XmlNode>) node.getChildren()) {
					SportParameter sportParameter = new SportParameter();
					sportParameter.setUnit(paramNode.findByTagName("unit").getText());
					sportParameter.setName(paramNode.findByTagName("name").getText());
					String value = paramNode.findByTagName("value").getText();
					// Only plain decimals with digits on both sides are rounded: "3.14159" becomes
					// "3.14" before Tools.removeTrailingZeros; "12", ".5" or "1e3" are kept as
					// received.
					if (value.matches("\\d+\\.\\d+")) {
						try {
							value = String.format(Locale.US, "%.2f", Float.parseFloat(value));
							value = Tools.removeTrailingZeros(value);
						}
						catch (NumberFormatException e) {
							// Float was parsable but just in case...
						}
					}
					sportParameter.setValue(value);
					sportParameters.add(sportParameter);
				}
				trainingEvent.setSportParameters(sportParameters);	
			}			
		}
    	return trainingEvent;
    }
    
    /**
     * Posts the event as a URL-encoded form and returns the event the server echoes back, so ids
     * and timestamps come from the reply, not from the argument.
     */
    public TrainingEvent addTraining(TrainingEvent trainingEvent) throws HeiaHeiaException {
    	
    	try {
    		
    		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("sport_id", trainingEvent.getSportId()));
			params.add(new BasicNameValuePair("training_log[date]", trainingEvent.getDate()));
			// Empty optional fields are left out of the form entirely; mood and favourite are
			// always sent.
			if (!trainingEvent.getDurationH().equals("")) {
				params.add(new BasicNameValuePair("training_log[duration_h]", trainingEvent.getDurationH()));
			}
			if (!trainingEvent.getDurationM().equals("")) {
				params.add(new BasicNameValuePair("training_log[duration_m]", trainingEvent.getDurationM()));
			}
			if (!trainingEvent.getDurationS().equals("")) {
				params.add(new BasicNameValuePair("training_log[duration_s]", trainingEvent.getDurationS()));
			}
			if (!trainingEvent.getComment().equals("")) {
				params.add(new BasicNameValuePair("training_log[comment]", trainingEvent.getComment()));
			}
			params.add(new BasicNameValuePair("training_log[mood]", Integer.toString(trainingEvent.getMood())));
			if (!trainingEvent.getCalories().equals("")) {
				params.add(new BasicNameValuePair("training_log[calories]", trainingEvent.getCalories()));
			}
			if (!trainingEvent.getAvgHR().equals("")) {
				params.add(new BasicNameValuePair("training_log[avg_hr]", trainingEvent.getAvgHR()));
			}
			if (!trainingEvent.getMaxHR().equals("")) {
				params.add(new BasicNameValuePair("training_log[max_hr]", trainingEvent.getMaxHR()));
			}
			params.add(new BasicNameValuePair("training_log[favourite]", (trainingEvent.isFavourite()? "1" : "0")));

			// Parameters are numbered from 0 in list order, e.g.
			// training_log[sport_params][0][name] and training_log[sport_params][0][value] for the
			// first.
			int i = 0;
			for (SportParameter parameter : (List<SportParameter>) trainingEvent.getSportParameters()) {
				params.add(new BasicNameValuePair("training_log[sport_params][" + i + "][name]", parameter.getName()));
				params.add(new BasicNameValuePair("training_log[sport_params][" + i + "][value]", parameter.getValue()));
				i++;
			}
			
			// The GPX track is attached only when the event carries at least one track point.
			if (trainingEvent.getTrackPoints().size() > 0) {
		 		String gpx = Tools.createGpx(trainingEvent.getTrackPoints());
		 		params.add(new BasicNameValuePair("training_log[gpx]", gpx));
	 		}
			
    		HttpEntity httpEntity = new UrlEncodedFormEntity(params, "UTF-8");
    		HttpPost post = new HttpPost(getTrainingLogsUrl());
    		post.setEntity(httpEntity);    		
    		// Signing happens after the body is set so the form parameters can be part of the
    		// OAuth signature.
    		consumer.sign(post);

    		HttpClient httpClient = new HeiaHttpClient();
    		HttpResponse response = httpClient.execute(post);
    		int statusCode = response.getStatusLine().getStatusCode();
    		if (statusCode != 200) {
        		String message = "Invalid HTTP response " + statusCode;
        		Log.e(TAG, message);
    			// A 401 marks the exception as an OAuth failure so callers can tell a rejected
    			// token from other errors.
    			throw new HeiaHeiaException(message, (statusCode == 401));
    		}

    		HttpEntity entity = response.getEntity();
    		if (entity == null) {
        		Log.e(TAG, "Entity missing from HTTP response.");
    			throw new HeiaHeiaException("Entity missing from HTTP response.");
    		}
    		
    		XmlParser parser = new XmlParser();
    		
            try (InputStream instream = entity.getContent()) {
            	parser.parse(instream);
            }

 			XmlNode parent = parser.getRoot();
 			return parseTrainingEvent(parent);
    	}
    	catch (IOException e) {
    		Log.e(TAG, "Cannot add training event.", e);
			throw new HeiaHeiaException(e);
    	}
    	catch (OAuthException e) {
    		Log.e(TAG, "Cannot add training event.", e);
			// A signing failure is always reported as an OAuth failure.
			throw new HeiaHeiaException(e, true);
    	}
    	catch (SAXException e) {
    		Log.e(TAG, "Cannot add training event.", e);
			throw new HeiaHeiaException(e);
    	}
    	catch (IllegalStateException e) { 
    		Log.e(TAG, "Cannot add training event.", e);
			throw new HeiaHeiaException(e);
    	}    	
    }
    
    /**
     * Returns a Sport that always carries the given id; name, icon and parameters are filled only
     * from tags present in the reply, and an empty body leaves them unset.
     */
    public Sport getSport(String sportId) throws HeiaHeiaException {
    	
        Sport sport = new Sport();
        sport.setId(sportId); 
        
    	try {
    		HttpGet get = new HttpGet(getSportsUrl() + "/" + sportId);    		
    		consumer.sign(get);

    		HttpClient httpClient = new HeiaHttpClient();
    		HttpResponse response = httpClient.execute(get);
    		int statusCode = response.getStatusLine().getStatusCode();
    		if (statusCode != 200) {
        		String message = "Invalid HTTP response " + statusCode;
        		Log.e(TAG, message);
    			throw new HeiaHeiaException(message, (statusCode == 401));
    		}

    		HttpEntity entity = response.getEntity();
            if (entity != null) {
        		XmlParser parser = new XmlParser();
                try (InputStream instream = entity.getContent()) {
                	parser.parse(instream);
                }

     			XmlNode parent = parser.getRoot();
     			for (XmlNode node : (List<XmlNode>) parent.getChildren()) {
     				if (node.getTagName().equals("name")) {
     					sport.setName(node.getText());
     				}
     				else if (node.getTagName().equals("icon")) {
     					// Icon text not starting with "http" is logged and dropped, leaving the
     					// icon URL unset.
     					if (node.getText().startsWith("http")) {
     						sport.setIconURL(node.getText());
     					}
     					else {
     		        		Log.e(TAG, "Invalid " + sport.getName() + " (" + sport.getId() + ") icon URL " + node.getText());     						
     					}
     				}
     				else if (node.getTagName().equals("sport-params")) {
     					List<SportParameter> sportParameters = new ArrayList<SportParameter>();
     					// Unlike training events, only unit and name are read here; sport
     					// definitions carry no values.
     					for (XmlNode paramNode : (List<XmlNode>) node.getChildren()) {
     						SportParameter sportParameter = new SportParameter();
     						sportParameter.setUnit(paramNode.findByTagName("unit").getText());
     						sportParameter.setName(paramNode.findByTagName("name").getText());
     						sportParameters.add(sportParameter);
     					}
     					sport.setParameters(sportParameters);
     				}     				
     			}
            }
            
    	}
    	catch (HeiaHeiaException e) {
    		throw e;
    	}
    	catch (Exception e) {
    		Log.e(TAG, "Cannot get sport " + sportId + ".", e);
			throw new HeiaHeiaException(e);
    	}    	
    	
    	return sport;
    }

	/**
	 * Fetches pages 1, 2, 3 and so on until a page comes back with no child elements, collecting
	 * id and name of each sport across all pages.
	 */
	public List getSports() throws HeiaHeiaException {
		
		List sports = new ArrayList();

    	try {
    		int page = 1;
    		while (true) {
	    		HttpGet get = new HttpGet(getSportsUrl() + "?page=" + page);
	    		consumer.sign(get);
	
	    		HttpClient httpClient = new HeiaHttpClient();
	    		HttpResponse response = httpClient.execute(get);
	    		int statusCode = response.getStatusLine().getStatusCode();
	    		if (statusCode != 200) {
	        		String message = "Invalid HTTP response " + statusCode;
	        		Log.e(TAG, message);
	    			throw new HeiaHeiaException(message, (statusCode == 401));
	    		}
	
	    		HttpEntity entity = response.getEntity();
	            if (entity == null) {
	            	// A reply without a body ends paging early and returns what was collected so
	            	// far.
	            	return sports;
	            }
	            
	    		XmlParser parser = new XmlParser();
	            try (InputStream instream = entity.getContent()) {
	            	parser.parse(instream);
	            }
	
	 			XmlNode parent = parser.getRoot();
	 			if (parent.getChildren().isEmpty()) {
	 				break;
	 			}
	 			
	 			for (XmlNode node : (List<XmlNode>) parent.getChildren()) {
	 		        Sport sport = new Sport();
	 		        sport.setId(node.findByTagName("id").getText());
	 		        sport.setName(node.findByTagName("name").getText());
	 		        sports.add(sport);
	 			}
	    		page++;
    		}
    	}
    	catch (IOException e) {
    		Log.e(TAG, "Cannot get sports.", e);
			throw new HeiaHeiaException(e);
    	}
    	catch (OAuthException e) {
    		Log.e(TAG, "Cannot get sports.", e);
			throw new HeiaHeiaException(e, true);
    	}
    	catch (SAXException e) {
    		Log.e(TAG, "Cannot get sports.", e);
			throw new HeiaHeiaException(e);
    	}
    	catch (IllegalStateException e) { 
    		Log.e(TAG, "Cannot get sports.", e);
			throw new HeiaHeiaException(e);
    	}    
    	
    	return sports;
	}
	
	/**
	 * Fetches a single page of the log; the caller drives paging, and an empty body yields an
	 * empty list.
	 */
	public List getTrainingLog(int page) throws HeiaHeiaException {
		
		List trainingLog = new ArrayList();

    	try {
    		HttpGet get = new HttpGet(getTrainingLogsUrl() + "?page=" + page);
    		consumer.sign(get);

    		HttpClient httpClient = new HeiaHttpClient();
    		HttpResponse response = httpClient.execute(get);
    		int statusCode = response.getStatusLine().getStatusCode();
    		if (statusCode != 200) {
        		String message = "Invalid HTTP response " + statusCode;
        		Log.e(TAG, message);
    			throw new HeiaHeiaException(message, (statusCode == 401));
    		}

    		HttpEntity entity = response.getEntity();
            if (entity != null) {
        		XmlParser parser = new XmlParser();
                try (InputStream instream = entity.getContent()) {
                	parser.parse(instream);
                }

     			XmlNode parent = parser.getRoot();
     			for (XmlNode node : (List<XmlNode>) parent.getChildren()) {
     				trainingLog.add(parseTrainingEvent(node));
     			}
            }

    	}
    	catch (IOException e) {
    		Log.e(TAG, "Cannot get training log.", e);
			throw new HeiaHeiaException(e);
    	}
    	catch (OAuthException e) {
    		Log.e(TAG, "Cannot add training log.", e);
			throw new HeiaHeiaException(e, true);
    	}
    	catch (SAXException e) {
    		Log.e(TAG, "Cannot add training log.", e);
			throw new HeiaHeiaException(e);
    	}
    	catch (IllegalStateException e) { 
    		Log.e(TAG, "Cannot add training log.", e);
			throw new HeiaHeiaException(e);
    	}
    	
    	return trainingLog;
	}

	/**
	 * Carries an extra flag telling whether the failure came from OAuth signing or an HTTP 401.
	 */
	public static class HeiaHeiaException extends Exception {
		
		private static final long serialVersionUID = 8452142500092749474L;
		
		private boolean oAuthFailed;

		public HeiaHeiaException(String message) {
			super(message);
			oAuthFailed = false;
		}
		
		public HeiaHeiaException(String message, boolean oAuthFailed) {
			super(message);
	        this.oAuthFailed = oAuthFailed;
		}

		public HeiaHeiaException(Throwable throwable) {
			super(throwable);
			oAuthFailed = false;
		}

		public HeiaHeiaException(Throwable throwable, boolean oAuthFailed) {
			super(throwable);
	        this.oAuthFailed = oAuthFailed;
		}	

	    public boolean isOAuthFailed() {    	
	        return oAuthFailed;
	    }

		@Override
		public String toString() {
			// Includes the full stack trace, so the string can be long.
			return "HeiaHeiaException [oAuthFailed=" + oAuthFailed + ", getMessage()="
					+ getMessage() + ", getStackTrace()="
					+ Arrays.toString(getStackTrace()) + "]";
		}	
	}
}
