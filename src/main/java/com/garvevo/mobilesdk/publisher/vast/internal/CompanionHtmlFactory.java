package com.garvevo.mobilesdk.publisher.vast.internal;

/**
 * Utility class wrapping companion content into an HTML page.
 * 
 */
public class CompanionHtmlFactory {

	/**
	 * receivedData goes in as is, so it must already be HTML markup; margins are zeroed and the
	 * background is transparent.
	 */
	public static String buildCompanionHtml(String receivedData){
        StringBuilder sb = new StringBuilder();
        sb.append("<html><body style='margin:0; padding:0; overflow:hidden; background-color:transparent;'>");
        sb.append(receivedData);
        sb.append("</body></html>");
        return sb.toString();
	}
	
}
