/*
 * Holds the ad UI strings in French or English, chosen once in the constructor from the default
 * locale. Any locale whose text contains fr, such as fr_CA, gets French; every other one,
 * including de_DE, falls back to English.
 */
package com.lorsalor.ads;

import java.util.Locale;

public class LorsalorLocales {

	// LorsalorAd
	String ignoreAdToast;
	String ignoreAd;
	String sec;
	String secs;
	
	// LorsalorAdView
	String vistitWebSite;
	String close;
	String adClickError;
	String adRedirectError;
	String saveImage;
	String downloadImageToGallery;
	String cancel;
	String ok;
	String pictures;
	String failedToDownloadImage;
	String loading;
	
	public LorsalorLocales() {
		
		String locale = Locale.getDefault().toString();
		
		// default : english
		if(locale.contains("fr")) {
			fr();
		} else if(locale.contains("en")) {
			en();
		} else {
			en();
		}
	}
	
	private void fr() {
		// LorsalorAd
		ignoreAdToast = "Veuillez patienter %s %s avant de pouvoir ignorer cette publicité"; // during countdown
		ignoreAd = "Ignorer cette publicité dans %s %s"; // X secondes
		sec = "seconde";
		secs = "secondes";
		loading = "Chargement...";
		
		// LorsalorAdView
		vistitWebSite = "Visiter le site";
		close = "Fermer";
		adClickError = "Impossible de vous rediriger vers cette publicité";
		adRedirectError = "Impossible d\'afficher cette publicité";
		saveImage = "Enregistrer l\'image";
		downloadImageToGallery = "Télécharger l\'image dans votre album photo?";
		cancel = "Annuler";
		ok = "Confirmer";
		pictures = "Images";
		failedToDownloadImage = "Échec du téléchargement de l\'image";
	}
	
	private void en() {
		// LorsalorAd
		ignoreAdToast = "Please waite %s %s before you can close this ad."; // during countdown
		// Both ignore strings take two %s arguments, the count then the unit, so formatting
		// ignoreAd with 5 and secs gives Ignore this ad in 5 seconds.
		ignoreAd = "Ignore this ad in %s %s"; // X secondes
		sec = "second";
		secs = "seconds";
		loading = "Loading...";
		
		// LorsalorAdView
		vistitWebSite = "Visit website"; 
		close = "Close";
		adClickError = "Can not display this advertising";
		adRedirectError = "Can not redirect you to this advertising";
		saveImage = "Save Image";
		downloadImageToGallery = "Download image to Picture gallery?";
		cancel = "Cancel";
		ok = "Ok";
		pictures = "Pictures";
		failedToDownloadImage = "Failed to download image";
	}
}
