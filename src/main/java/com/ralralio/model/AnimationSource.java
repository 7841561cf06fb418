/*
 * Groups three URL holders named rgba, alpha and rgb. Each is an AnimationUrl wrapping one string,
 * and the setters and getters pass those references through unchanged.
 */
package com.ralralio.model;

public class AnimationSource {

	/**
	 * A non-static inner class, so it is created through an AnimationSource instance, as in
	 * source.new AnimationUrl().
	 */
	public class AnimationUrl {
		private String url;

		public void setUrl(String url){
			this.url = url;
		}

		public String getUrl(){
			return url;
		}
	}

	private AnimationUrl rgba;
	private AnimationUrl alpha;
	private AnimationUrl rgb;

	public void setRGBA(AnimationUrl rgba){
		this.rgba = rgba;
	}

	public void setAlpha(AnimationUrl alpha){
		this.alpha = alpha;
	}

	public void setRgb(AnimationUrl rgb){
		this.rgb = rgb;
	}

	public AnimationUrl getRgba(){
		return this.rgba;
	}

	public AnimationUrl getAlpha(){
		return this.alpha;
	}

	public AnimationUrl getRgb(){
		return this.rgb;
	}


}
