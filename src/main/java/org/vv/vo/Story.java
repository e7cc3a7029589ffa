package org.vv.vo;

import java.io.Serializable;

/**
 * One story of a catalogue page: its title, the text file and audio file names, and a short tip.
 */
public class Story implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String txtName;
	private String mp3;
	private String tip;

	public Story(String name, String txtName, String mp3, String tip) {
		this.name = name;
		this.txtName = txtName;
		this.mp3 = mp3;
		this.tip = tip;
	}

	public String getName() {
		return name;
	}

	public String getTxtName() {
		return txtName;
	}

	public String getMp3() {
		return mp3;
	}

	public String getTip() {
		return tip;
	}
}
