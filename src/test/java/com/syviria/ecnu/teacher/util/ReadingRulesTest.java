/*
 * Checks three parts the reading screens rest on. XMLParse reads a config written into a temporary
 * book folder and sorts its actions into training resources and per-field activity lists.
 * JSONBuild writes page buttons to a JSON file and JSONParse reads them back, with book paths
 * relative on disk and absolute in memory. AddPageUtil numbers added pages per book page and keeps
 * them per book guid. Each test writes its own input, so nothing depends on the server.
 */
package com.syviria.ecnu.teacher.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.syviria.ecnu.teacher.constant.MXRConstant;
import com.syviria.ecnu.teacher.model.ActivityResource;
import com.syviria.ecnu.teacher.model.AddPage;
import com.syviria.ecnu.teacher.model.BaseAction;
import com.syviria.ecnu.teacher.model.Button3D;
import com.syviria.ecnu.teacher.model.JSONMarker;
import com.syviria.ecnu.teacher.model.Office;
import com.syviria.ecnu.teacher.model.Vector3D;

/** The rules the reading jobs rest on: the book's config, the page buttons' JSON, added pages. */
@RunWith(RobolectricTestRunner.class)
public class ReadingRulesTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Template for one action element; format fills in the action id, its type name and its
	 * parameter elements, in that order.
	 */
	private static final String ACTION = "<action><id>%s</id><action_type>%s</action_type><parameters>%s</parameters></action>";

	@Test
	public void activitiesGoToTheirFieldAndTrainingResourcesToTheirFiles() throws Exception {
		String book = folder.getRoot().getPath();
		File config = new File(book, "others/config.xml");
		config.getParentFile().mkdirs();
		// One marker, one office file and one video are declared as resources, and the actions
		// below refer to them by id.
		Files.write(config.toPath(), ("<root><resources><markers><marker><id>m1</id><path>/markers/1.jpg</path></marker></markers>"
				+ "<offices><office><id>o1</id><path>/files/plan.ppt</path></office></offices>"
				+ "<videos><video><id>v1</id><path>/files/a.mp4</path></video></videos></resources>"
				+ "<activities><set_train_res>"
				+ String.format(ACTION, "t1", "DE_ACTION_ACTIVITY_VIDEO", "<video_id>v1</video_id><show_id>示范</show_id>")
				+ String.format(ACTION, "t2", "DE_ACTION_ACTIVITY_WEBSITE", "<link>www.a.example</link>")
				+ String.format(ACTION, "t3", "DE_ACTION_ACTIVITY_MODEL", "<model_id>x</model_id>")
				+ "</set_train_res>"
				+ "<activity><id>a1</id><name>数一数</name><field_id>数学</field_id>"
				+ String.format(ACTION, "a1-1", "DE_ACTION_ACTIVITY_OFFICE", "<office_id>o1</office_id>")
				+ String.format(ACTION, "a1-2", "DE_ACTION_ACTIVITY_AUDIO", "<show_id>no sound id</show_id>")
				+ "</activity>"
				+ "<activity><id>a2</id><name>无领域</name><field_id>体育</field_id></activity>"
				+ "</activities></root>").getBytes(StandardCharsets.UTF_8));

		XMLParse parse = XMLParse.getInstance();
		// The book folder is passed for both leading arguments, so each absolute path below is the
		// folder plus the resource path.
		parse.parse(book, book, config.getPath());

		// unknown action types are dropped; a training file gets its path from the resources
		List<BaseAction> train = parse.getTrainResource().getTrainResources();
		assertEquals(2, train.size());
		// The video action finds v1 among the resources and gets book + /files/a.mp4; the website
		// action has no resource, so its path stays null.
		assertEquals(book + "/files/a.mp4", train.get(0).getAbsolutePath());
		assertNull(train.get(1).getAbsolutePath());
		// an activity goes to its field, an action without its resource id is dropped, and an office
		// action's type comes from its file
		List<ActivityResource> maths = parse.getActivityResouces().getMathResource();
		assertEquals(1, maths.size());
		// Of a1's two actions only the office one remains, because a1-2 carries no resource id.
		assertEquals(1, maths.get(0).getActions().size());
		assertEquals(MXRConstant.OFFICE_TYPE.PPT, ((Office) maths.get(0).getActions().get(0)).getOfficeType());
		// an activity of no known field is in none (a field without activities has no list)
		assertNull(parse.getActivityResouces().getHealthResource());
		assertNull(parse.getActivityResouces().getArtResource());
		assertNull(parse.getActivityResouces().getScienceResource());
		assertNull(parse.getActivityResouces().getLanguageResource());
		assertNull(parse.getActivityResouces().getSocietyResource());
	}

	private static Button3D button(String id, int type, String url, float x, float y) {
		Button3D button = new Button3D();
		button.setID(id);
		button.setActionType(type);
		button.setUrl(url);
		button.setMarkerID("m1");
		// The y value is also used for z; only x and y are checked later.
		button.setPosition(new Vector3D(x, y, y));
		return button;
	}

	@Test
	public void pageButtonsKeepBookFilesRelativeAndAreEditedAndRemovedById() throws Exception {
		String book = folder.getRoot().getPath();
		String json = book + "/customBtn/1.json";
		JSONBuild build = JSONBuild.getInstance();
		// Passing 0 starts the file, and read back its markId is the string "0".
		assertTrue(build.createJSONFile(json, 0));
		// The first url lies inside the book, the second outside it, and the third is a web
		// address.
		build.addButton3D(json, book, button("1", 2, book + "/multimedia/1/a.3gpp", 0.1f, 0.2f));
		build.addButton3D(json, book, button("2", 1, "/sdcard/DCIM/clip.mp4", 0, 0));
		build.addButton3D(json, book, button("3", 4, "www.a.example", 0, 0));

		JSONObject saved = new JSONObject(new String(Files.readAllBytes(new File(json).toPath()), StandardCharsets.UTF_8));
		assertEquals("0", saved.getString("markId"));
		JSONArray buttons = saved.getJSONArray("btns");
		// a book file is stored relative to the book, a gallery video and a link as they are
		assertEquals("/multimedia/1/a.3gpp", buttons.getJSONObject(0).getString("url"));
		assertEquals("/sdcard/DCIM/clip.mp4", buttons.getJSONObject(1).getString("url"));
		assertEquals("www.a.example", buttons.getJSONObject(2).getString("url"));

		// read back, the book's path is put in front again
		JSONMarker marker = JSONParse.getInstance().parseJSON(json, book);
		assertEquals(book + "/multimedia/1/a.3gpp", marker.getButton3Ds().get("1").getUrl());
		// Action type 2 reads back as the audio type constant.
		assertEquals(MXRConstant.ACTION_TYPE.DE_ACTION_ACTIVITY_AUDIO, marker.getButton3Ds().get("1").getActionType());
		// Positions come back as floats, so the small delta allows for rounding through the JSON
		// text.
		assertEquals(0.2f, marker.getButton3Ds().get("1").getPosition().getY(), 0.0001f);
		assertEquals("/sdcard/DCIM/clip.mp4", marker.getButton3Ds().get("2").getUrl());
		assertEquals("www.a.example", marker.getButton3Ds().get("3").getUrl());

		// a move changes only that button's place; a removal only that button
		build.editButton3D(json, button("2", 1, "", -0.5f, 0.5f));
		build.removeButton3D(json, button("1", 2, "", 0, 0));
		marker = JSONParse.getInstance().parseJSON(json, book);
		assertEquals(2, marker.getButton3Ds().size());
		assertEquals(-0.5f, marker.getButton3Ds().get("2").getPosition().getX(), 0.0001f);
		// Button 3 keeps x at 0, so the edit touched only button 2.
		assertEquals(0f, marker.getButton3Ds().get("3").getPosition().getX(), 0.0001f);

		// a file that can't be written (a folder stands at its path) is not taken as saved
		assertFalse(build.createJSONFile(book + "/customBtn", saved.toString()));
	}

	@Test
	public void addedPagesAreNumberedPerBookPageAndKeptUntilRemoved() {
		Context app = RuntimeEnvironment.getApplication();
		AddPageUtil pages = new AddPageUtil(app, "g1");
		// Numbering starts at 1 for a book page with no added pages.
		assertEquals(1, pages.getAddPageIndex(0));
		pages.addPage(0, "m1", new AddPage(pages.getAddPageIndex(0), "/b/images/1.jpg", "1"));
		pages.addPage(0, "m1", new AddPage(pages.getAddPageIndex(0), "/b/images/2.jpg", "2"));
		pages.addPage(2, "m3", new AddPage(pages.getAddPageIndex(2), "/b/images/3.jpg", "3"));
		// Two pages added on book page 0 move its next number to 3, while page 2 counts on its
		// own.
		assertEquals(3, pages.getAddPageIndex(0));
		assertEquals(2, pages.getPagesSize(0));
		// Saved here so that the fresh instances below, built for the same guid, can read the
		// pages back.
		pages.saveAddPages();

		// another book keeps its own pages
		assertEquals(0, new AddPageUtil(app, "g2").getAllPages().size());
		AddPageUtil again = new AddPageUtil(app, "g1");
		// There are two groups, one per book page that has added pages, and page 0's group, m1,
		// comes first.
		assertEquals(2, again.getAllPages().size());
		assertEquals("m1", again.getAllPages().get(0).getName());
		assertEquals("/b/images/2.jpg", again.getAllPages().get(0).getAddPageList().get(1).getImagPath());
		// The call leaves only the entry named 2 on book page 0.
		again.removePage(0, 1);
		assertEquals(1, again.getPagesSize(0));
		// The next number stays 3 after the removal, so numbers are not reused.
		assertEquals(3, again.getAddPageIndex(0));
		assertEquals("2", again.getAllPages().get(0).getAddPageList().get(0).getAddPageName());
	}
}
