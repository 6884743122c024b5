package com.telderex.android.api.model;

/**
 * One banner of the home page.
 */
public class Banner {
	private String img;//图片地址
	private String type;//类型 web
	private String url;//链接
	private String out;//0 内部打开 1 外部浏览器

	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getOut() {
		return out;
	}
	public void setOut(String out) {
		this.out = out;
	}
}
