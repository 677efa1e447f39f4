/*
 * Models an icon of a video ad creative: tracking URL lists, a click-through target, textual
 * horizontal and vertical positions and timing, on top of the width and height inherited from
 * VASTResource. getIconPosition maps position text to IconPosition and treats anything
 * unrecognized as NUMBER; isValid and comparePositioningToAvoidOverlapping both rely on that
 * mapping. comparePositioningToAvoidOverlapping writes extraHorizontalMargin, which equals and
 * hashCode include, so that margin should be settled before icons go into hash-based collections.
 */
package com.garvevo.mobilesdk.publisher.vast.model.creatives;

import com.garvevo.mobilesdk.publisher.log.SDKLogger;
import com.garvevo.mobilesdk.publisher.vast.model.VASTResource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Icon extends VASTResource implements Serializable {

	public static final int DEFAULT_OFFSET_MILLISECONDS = 0;
	/**
	 * The largest int leaves the duration effectively unbounded when none is given.
	 */
	public static final int DEFAULT_DURATION_MILLISECONDS = Integer.MAX_VALUE;
	
	public enum IconPosition{
		/**
		 * Besides the literal 'number', getIconPosition returns NUMBER for any text that is not
		 * one of the four keywords, including null and coordinates such as '25'.
		 */
		LEFT, RIGHT, TOP, BOTTOM, NUMBER //The NUMBER is a non-standard position for web view coordinates specification.
	}

	private static final SDKLogger LOGGER = SDKLogger.getInstance(Icon.class);
	
	private static final long serialVersionUID = 1L;

	/**
	 * Both lists start empty. The getters expose the live lists, and the setters replace the
	 * reference, possibly with null, which equals and hashCode tolerate.
	 */
	private List<String> iconViewTrackings = new ArrayList<String>();
	private List<String> iconClickTrackings = new ArrayList<String>();
	
	private String iconClickThrough;
	private String program;;
	
	private String xPosition;
	private String yPosition;
	
	private int offset = DEFAULT_OFFSET_MILLISECONDS;
	private int duration = DEFAULT_DURATION_MILLISECONDS;
	
	/**
	 * Extra horizontal margin to be applied in order to avoid icons' overlapping.
	 */
	private int extraHorizontalMargin = 0;

	public List<String> getIconViewTrackings() {
		return iconViewTrackings;
	}

	public void setIconViewTrackings(List<String> iconViewTrackings) {
		this.iconViewTrackings = iconViewTrackings;
	}

	public List<String> getIconClickTrackings() {
		return iconClickTrackings;
	}

	public void setIconClickTrackings(List<String> iconClickTrackings) {
		this.iconClickTrackings = iconClickTrackings;
	}

	public String getIconClickThrough() {
		return iconClickThrough;
	}

	public void setIconClickThrough(String iconClickThrough) {
		this.iconClickThrough = iconClickThrough;
	}

	public String getProgram() {
		return program;
	}

	public void setProgram(String program) {
		this.program = program;
	}

	public String getxPosition() {
		return xPosition;
	}

	public void setxPosition(String xPosition) {
		this.xPosition = xPosition;
	}

	public String getyPosition() {
		return yPosition;
	}

	public void setyPosition(String yPosition) {
		this.yPosition = yPosition;
	}
	
	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}
	
	/**
	 * Returns true only when both icons use keywords on both axes and those keywords match, such
	 * as 'right' and 'top' for each. The second icon's existing margin is then overwritten with
	 * this icon's margin plus this icon's inherited width. For example, margin 0 and width 40 give
	 * 40, and comparing that icon against a third with width 30 then gives the third 70. Icons
	 * with a numeric coordinate are left untouched.
	 */
	public boolean comparePositioningToAvoidOverlapping(Icon secondIcon){
		
		//Initialization
		boolean iconsOverlap = false;
		
		IconPosition firstIconHorizontalPosition = this.getIconPosition(this.getxPosition());
		IconPosition secondIconHorizontalPosition = this.getIconPosition(secondIcon.getxPosition());
		
		IconPosition firstIconVerticalPosition = this.getIconPosition(this.getyPosition());
		IconPosition secondIconVerticalPosition = this.getIconPosition(secondIcon.getyPosition());
		
		if(			//We do not take care about icons with numeric positioning
					(!firstIconHorizontalPosition.equals(IconPosition.NUMBER))
				&&	(!secondIconHorizontalPosition.equals(IconPosition.NUMBER))
				&&	(!firstIconVerticalPosition.equals(IconPosition.NUMBER))
				&&	(!secondIconVerticalPosition.equals(IconPosition.NUMBER))
				//Check now if icons overlap.
				&&	(firstIconHorizontalPosition.equals(secondIconHorizontalPosition))
				&&	(firstIconVerticalPosition.equals(secondIconVerticalPosition))){
			iconsOverlap = true;
			//Apply an extra space to avoid the overlapping between the two icons
			secondIcon.setExtraHorizontalMargin(this.extraHorizontalMargin + this.width);
		}

		return iconsOverlap;
	}
	
	/**
	 * General check for consistency and validation purposes.
	 */
	public boolean isValid(){

		//Initialization
		boolean valid = false;
		// Checks stop at the first failure, which is logged. The result is true only with positive
		// width and height, an x value other than 'top' or 'bottom', a y value other than 'left'
		// or 'right', and every non-keyword value parsing as an int.
		LOGGER.v("Validating icon data...");
		
		//Width and height are required and have to be integers > 0.
		if((this.width > 0) && (this.height > 0)){
			IconPosition horizontalPosition = getIconPosition(this.xPosition);
			
			// For example, 'Top' maps to TOP and is rejected, and 'right' passes. '12' maps to
			// NUMBER and passes the integer check below, while '12px' or null also map to NUMBER
			// but fail it.
			if(!IconPosition.TOP.equals(horizontalPosition) && !IconPosition.BOTTOM.equals(horizontalPosition)){
			
				if(IconPosition.NUMBER.equals(horizontalPosition) && !isNumberValid(xPosition)){
					LOGGER.v("Horizontal position value can not be parsed.");
				}
				else{
					IconPosition verticalPosition = getIconPosition(this.yPosition);
					
					if(!IconPosition.LEFT.equals(verticalPosition) && !IconPosition.RIGHT.equals(verticalPosition)){
						
						if(IconPosition.NUMBER.equals(verticalPosition) && !isNumberValid(yPosition)){
							LOGGER.v("Vertical position value can not be parsed.");
						}
						else{
							valid = true;
						}
					}
					else{
						LOGGER.v("Vertical position can not be 'left' or 'right'.");
					}
				}
			}
			else{
				LOGGER.v("Horizontal position can not be 'top' or 'bottom'.");
			}
		}
		else{
			LOGGER.v("Width and height values must be valid positive numbers.");
		}
		
		return valid;
	}
	
	/**
	 * Accepts what Integer.parseInt accepts, such as '42' or '-7'. Null, empty, decimal or
	 * out-of-range text makes it throw, which is caught and gives false.
	 */
	private boolean isNumberValid(String numberAsString){
		
		LOGGER.v("Trying to parse to integer: " + numberAsString);
		boolean numberIsValid = false;
		
		try{
			Integer.parseInt(numberAsString);
			numberIsValid = true;
			LOGGER.v("Integer parsing complete.");
		}catch(Exception e){
			LOGGER.v("Can not parse to integer: " + numberAsString);
		}
		
		return numberIsValid;
	}
	
	/**
	 * Locale.ENGLISH keeps 'right' mapping to RIGHT under any device locale. Unknown names make
	 * valueOf throw and null makes toUpperCase throw; both fall back to NUMBER, so the result is
	 * never null.
	 */
	public IconPosition getIconPosition(String positionString){
		
		LOGGER.v("Trying to parse to enum: " + positionString);
		IconPosition position = null;
		
		try{
			position = IconPosition.valueOf(positionString.toUpperCase(Locale.ENGLISH));
			LOGGER.v("Enum parsing complete.");
		}catch(Exception e){
			//If we can't parse the string to an icon position maybe it's a number for position coordinates
			LOGGER.v("Can not parse to enum. Maybe the value it's a number...");
			
			position = IconPosition.NUMBER;
		}
		
		return position;
	}
	
	public int getExtraHorizontalMargin() {
		return extraHorizontalMargin;
	}

	public void setExtraHorizontalMargin(int extraHorizontalMargin) {
		this.extraHorizontalMargin = extraHorizontalMargin;
	}

	/**
	 * Compares inherited state through super.equals plus every field declared here, including the
	 * mutable extraHorizontalMargin.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		Icon that = (Icon) o;

		if (offset != that.offset) return false;
		if (duration != that.duration) return false;
		if (extraHorizontalMargin != that.extraHorizontalMargin) return false;
		if (iconViewTrackings != null ? !iconViewTrackings.equals(that.iconViewTrackings) : that.iconViewTrackings != null)
			return false;
		if (iconClickTrackings != null ? !iconClickTrackings.equals(that.iconClickTrackings) : that.iconClickTrackings != null)
			return false;
		if (iconClickThrough != null ? !iconClickThrough.equals(that.iconClickThrough) : that.iconClickThrough != null)
			return false;
		if (program != null ? !program.equals(that.program) : that.program != null) return false;
		if (xPosition != null ? !xPosition.equals(that.xPosition) : that.xPosition != null) return false;
		return yPosition != null ? yPosition.equals(that.yPosition) : that.yPosition == null;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (iconViewTrackings != null ? iconViewTrackings.hashCode() : 0);
		result = 31 * result + (iconClickTrackings != null ? iconClickTrackings.hashCode() : 0);
		result = 31 * result + (iconClickThrough != null ? iconClickThrough.hashCode() : 0);
		result = 31 * result + (program != null ? program.hashCode() : 0);
		result = 31 * result + (xPosition != null ? xPosition.hashCode() : 0);
		result = 31 * result + (yPosition != null ? yPosition.hashCode() : 0);
		result = 31 * result + offset;
		result = 31 * result + duration;
		result = 31 * result + extraHorizontalMargin;
		return result;
	}
}
