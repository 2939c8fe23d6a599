/*
 * Parses an XML ad response in the VAST style into a map of string lists, keyed "MediaList",
 * "StaticResource", "ClickThrough", "iFrameResource", "TrackingUrl" and "ImageAttributes". The
 * code first checks for MediaFiles elements; without any, it returns an empty map. Otherwise it
 * collects the media URLs, the first impression URL, and the resources, click-throughs and
 * tracking URLs of companions that are 320 or 300 wide. The two resource flags record what this
 * parse found, so that only those resource lists are stored.
 */
package com.ixrovex.tdv.rockoftalk.tools;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class AdParser {

    private static final String TAG = AdParser.class.getSimpleName();
    /**
     * These flags are fields and are reset at the start of each parse, so a resource list is
     * stored only when that parse found the resource.
     */
    private boolean foundStaticResource = false;
    private boolean foundIFrameResource = false;

     /**
     * Parse the VASTResponse and store it in HashMap
     * @throws IOException 
     * @throws SAXException 
     * @throws ParserConfigurationException 
     * @see HashMap
     */
    public HashMap<String, ArrayList<String>> parseInput (InputSource response) throws ParserConfigurationException, SAXException, IOException {

        // Result map; a key is added only when its data is looked for, so callers must expect
        // missing keys.
        HashMap<String,ArrayList<String>> adStats = new HashMap<String,ArrayList<String>>();
        // Both flags are reset here so that a result from an earlier call on the same instance
        // cannot add resource keys to this one.
        foundStaticResource = false;
        foundIFrameResource = false;

	    DocumentBuilderFactory dBuilderFactory = DocumentBuilderFactory.newInstance();
	    // Coalescing merges CDATA sections into the text next to them, so a URL wrapped in CDATA
	    // comes back as one text node read through item(0) or getTextContent.
	    dBuilderFactory.setCoalescing(true);
	    // Do not resolve external entities from the ad response
	    try {
	        dBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        dBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    } catch (ParserConfigurationException e) {
	        // Not supported by every parser implementation
	    }
	    DocumentBuilder documentBuilder = dBuilderFactory.newDocumentBuilder();
	    // Parse errors and read errors are not caught here; they reach the caller as SAXException
	    // or IOException.
	    Document dom = documentBuilder.parse(response);
        Element docElement = dom.getDocumentElement();

        Log.d("Root Element", docElement.getTagName() );

        // Holds MediaFiles
        ArrayList<String> mediaFileList = new ArrayList<String>();
        
        // Holds TrackingUrls for different events i.e. on Impression, error, creative view etc
        ArrayList<String> trackingEventsList = new ArrayList<String>();

        // getElementsByTagName searches every descendant in document order, so MediaFiles elements
        // are found at any depth.
        NodeList nodeListMedia = docElement.getElementsByTagName("MediaFiles");
        
        // if xml response is valid, then continue parsing. else this function will
        // return an empty map
        if (nodeListMedia.getLength() != 0){
	        for (int l = 0; l < nodeListMedia.getLength(); l++) {	            
	            // Only direct children are scanned; whitespace text nodes are skipped by the name
	            // check.
	            NodeList childrenMedia = nodeListMedia.item(l).getChildNodes();
    	        for (int m = 0; m < childrenMedia.getLength(); m++){
	                if (childrenMedia.item(m).getNodeName().equals("MediaFile")){
                          Node childNode = childrenMedia.item(m);
                          // Text is trimmed, so a MediaFile holding only whitespace is dropped
                          // rather than stored as an empty URL.
                          String mediaUrl = childNode.getTextContent().trim();
                          if (mediaUrl.length() > 0)
                              mediaFileList.add(mediaUrl);
                     } 
                }  
	        }  
	        
            // Only the first Impression element is used, and its first child is read; with
            // coalescing, that child is the whole URL text.
            Node impressionUrl = docElement.getElementsByTagName("Impression").item(0);
            if (impressionUrl != null)
		        trackingEventsList.add(impressionUrl.getChildNodes().item(0).getNodeValue());

	        adStats.put("MediaList", mediaFileList);

	        ArrayList<String> StaticResourceList = new ArrayList<String>();
	        ArrayList<String> Clickthrough = new ArrayList<String>();
	        ArrayList<String> iFrameResourceList = new ArrayList<String>();
            ArrayList<String> imageAttributes = new ArrayList<String>();

	        NodeList nodeListCompanion = docElement.getElementsByTagName("Companion");
	        for (int i = 0; i < nodeListCompanion.getLength(); i++) {

	            // Width is compared as a string, so only the exact values "320" or "300" match; a
	            // value such as "320px" does not.
	            if (nodeListCompanion.item(i).getAttributes().getNamedItem("width").getNodeValue().equals(String.valueOf(320)) ||
	            		nodeListCompanion.item(i).getAttributes().getNamedItem("width").getNodeValue().equals(String.valueOf(300))) {
	                // Width and then height are appended for each matching companion, so two
	                // matching companions give a list of four entries, in the order w1, h1, w2,
	                // h2.
	                imageAttributes.add(nodeListCompanion.item(i).getAttributes().getNamedItem("width").getNodeValue());
	                imageAttributes.add(nodeListCompanion.item(i).getAttributes().getNamedItem("height").getNodeValue());
                    NodeList children = nodeListCompanion.item(i).getChildNodes();
	                for (int j = 0; j < children.getLength(); j++){
	                     if (children.item(j).getNodeName().equals("StaticResource")){
	                         Node childNode = children.item(j);
	                         StaticResourceList.add(childNode.getChildNodes().item(0).getNodeValue());
	                         foundStaticResource = true;
	                     } else if (children.item(j).getNodeName().equals("TrackingEvents")){
	                         NodeList trackingNode = children.item(j).getChildNodes();
	                         for (int k = 0; k < trackingNode.getLength(); k++){
	                             if (trackingNode.item(k).getNodeName().equals("Tracking")){
	                                 Node childTrackingNode = trackingNode.item(k);
	                                 // Only the URL text is kept and the event type is ignored, so
	                                 // these URLs follow the impression URL in the same flat list.
	                                 String key = childTrackingNode.getChildNodes().item(0).getNodeValue();
	                                 trackingEventsList.add(key);
	                             }
	                         }
	                     } else if (children.item(j).getNodeName().equals("CompanionClickThrough")){
	                         Node clickNode = children.item(j);
	                         Clickthrough.add(clickNode.getChildNodes().item(0).getNodeValue());
	                     } else if (children.item(j).getNodeName().equals("IFrameResource")){
	                         Node childFrameNode = children.item(j);
	                         iFrameResourceList.add(childFrameNode.getChildNodes().item(0).getNodeValue());
	                         foundIFrameResource = true;
	                     } 
	                }    
    	        }	
	        }

	        // Check what kind of resource is supported and display ad accordingly
	        if (foundStaticResource) {
	             // Click-through URLs are stored only together with static resources; a companion
	             // that has only an IFrameResource does not publish its click-through list.
	             adStats.put("StaticResource", StaticResourceList);
	             adStats.put("ClickThrough", Clickthrough);
	        }

	        if (foundIFrameResource) 
	        	adStats.put("iFrameResource", iFrameResourceList);
	        
	        // Once MediaFiles is present, these two keys are always stored, even when their lists
	        // are empty.
	        adStats.put("TrackingUrl", trackingEventsList);
	        adStats.put("ImageAttributes", imageAttributes);
        }
		return adStats;
    }
}
