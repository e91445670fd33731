/*
 * Loads a book description XML file with dom4j into one shared instance that holds environment
 * settings, a map from resource id to full file path, markers with their regions, page indexes,
 * training actions and activities grouped by field. parse clears the previous state, reads the
 * file and then runs the environment, resource, page and activity steps in that order. The order
 * matters because pages are linked to markers that were already built, and actions look up paths
 * in the finished resource map. Afterwards markers and page indexes are sorted and a marker size
 * is chosen. Callers read the results through getters that hand out the live internal objects.
 */
package com.syviria.ecnu.teacher.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import com.syviria.ecnu.teacher.model.ActivityResouces;
import com.syviria.ecnu.teacher.model.ActivityResource;
import com.syviria.ecnu.teacher.model.Audio;
import com.syviria.ecnu.teacher.model.BaseAction;
import com.syviria.ecnu.teacher.model.Environment;
import com.syviria.ecnu.teacher.model.Image2D;
import com.syviria.ecnu.teacher.model.Marker;
import com.syviria.ecnu.teacher.model.MarkerRegion;
import com.syviria.ecnu.teacher.model.Office;
import com.syviria.ecnu.teacher.model.Page;
import com.syviria.ecnu.teacher.model.Size;
import com.syviria.ecnu.teacher.model.TrainResource;
import com.syviria.ecnu.teacher.model.Video2D;
import com.syviria.ecnu.teacher.model.Website;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class XMLParse {
	/**
	 * Created lazily by getInstance, so every caller shares the same parsed state.
	 */
	private static XMLParse mInstance = null;
	
	private Environment mEnvironment = null;
	private HashMap<String, String> mResources = null;
	private ArrayList<Marker> mMarkers = null;
	private ArrayList<String> mPageIndexs = null;
	/**
	 * Prefix that is put in front of every relative marker and resource path. It is set before the
	 * parse steps run and keeps its value across clearAll.
	 */
	private String mBookPath = null;
	/**
	 * clearAll never resets this field, so a size found in one parse stays in place until a later
	 * parse replaces it.
	 */
	private Size mMarkerSize = null;
	
	private TrainResource mTrainResource = null;
	private ActivityResouces mActivityResouce = null;
	
	/**
	 * Root of the document most recently read. parseEnvironmentForLoad also overwrites it.
	 */
	private Element mRootElement = null;
	
	private XMLParse() {
		clearAll();
		
		mEnvironment = new Environment();
		mResources = new HashMap<String, String>();
		mMarkers = new ArrayList<Marker>();
		mPageIndexs = new ArrayList<String>();
		
		mTrainResource = new TrainResource();
		mActivityResouce = new ActivityResouces();
	}
	
	/**
	 * The method is synchronized, so concurrent first calls cannot create two instances.
	 */
	public static synchronized XMLParse getInstance() {
		if (mInstance == null) {
			mInstance = new XMLParse();
		}
		
		return mInstance;
	}
	
	@SuppressLint("UseValueOf")
	public void parse(String dir, String bookPath, String filePath) {
		if (TextUtils.isEmpty(filePath)) {
			if ((mMarkers != null) && (mMarkers.size() > 0)) {
				String mkName = mMarkers.get(0).getPath();
				if (!TextUtils.isEmpty(mkName)) {
					mMarkerSize = ARUtil.getInstance().getMarkerSizeByPath(mkName);
				}
			}
			return;
		}
		
		// State is cleared before the read. If the read then fails, all collections stay empty and
		// the method returns with doc null.
		clearAll();
		
		SAXReader saxReader = new SAXReader();  
		// Keep external entities from being resolved
		try {
			// If the reader rejects a feature, the exception is logged and parsing goes on without
			// that setting.
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			Log.e("EcnuTeacherBook", "Exception error");
		}
        Document doc = null;
		FileInputStream fis = null;
		try {

			fis = new FileInputStream(filePath);
			// Any failure to open or parse the file is only logged and leaves doc null. The
			// finally block closes the stream in both cases.
			doc = saxReader.read(fis);
		} catch (DocumentException e) {
			Log.e("EcnuTeacherBook", "DocumentException error");
		} catch (Exception e) {
			Log.e("EcnuTeacherBook", "Exception error");
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					Log.e("EcnuTeacherBook", "IOException error");
				}
			}
		}
		
		if (doc != null) {
			// mBookPath has to be set before parseResources, because marker and resource paths are
			// built by appending to it.
			mBookPath = bookPath;
			mRootElement = doc.getRootElement();
			
			// The environment is filled into the shared mEnvironment. Resources come before pages
			// so getMarkerByID can find markers, and before activities so parseTrainRes and
			// parseOfficeAction can look ids up in mResources.
			parseEnvironment(bookPath, mEnvironment);
			parseResources();
			parseBookPages();
			parseActivities();
			
			if (mMarkers != null) {
				// Markers are ordered by the padded page index of their page. A marker whose page
				// was never set is placed after all markers that have a page.
				Collections.sort(mMarkers, new Comparator<Object>() {
							 
				    // Page indexes are padded before comparison. For pages "3" and "12" the
				    // strings compared are "03" and "12", so page 3 sorts first, while unpadded
				    // "3" would sort after "12".
				    public int compare(Object o1, Object o2) {	
				         Marker mk1 = null;
				         Marker mk2 = null;
				         
				         // Only o1 is type-checked. The list holds Marker objects only, so o2 is
				         // cast directly.
				         if (o1 instanceof Marker) {
				        	 mk1 = (Marker)o1;
				        	 mk2 = (Marker)o2;
				        	 
				        	 Page page1 = mk1.getPage();
				        	 Page page2 = mk2.getPage();
				         
				        	 if (page1 != null && page2 != null) {
				        		 return formatPageIndex(page1.getPageIndex()).compareToIgnoreCase(formatPageIndex(page2.getPageIndex()));
				        	 }
				        	 return (page1 == null ? 1 : 0) - (page2 == null ? 1 : 0);
				         }
				         
				         return 0;
				    }
				});
			}
			
			if (mPageIndexs != null) {
				Collections.sort(mPageIndexs, new Comparator<Object>() {
							 
				    public int compare(Object o1, Object o2) {	
				    	// The sort is case-insensitive with no padding. For example "10" sorts
				    	// before "2" here, unlike the marker order above.
				    	return o1.toString().compareToIgnoreCase(o2.toString());
				    }
				});	
			}
			
			if ((mMarkerSize == null)) {
				// This default applies only when no earlier parse has left a size in mMarkerSize.
				mMarkerSize = new Size(400, 400);
			}
			
			if ((mMarkers != null) && (mMarkers.size() > 0)) {
				// After the sort, the first marker is the one on the lowest padded page index, and
				// its image alone decides the size used for all markers.
				String mkName = mMarkers.get(0).getPath();
				if (!TextUtils.isEmpty(mkName)) {
					mMarkerSize = ARUtil.getInstance().getMarkerSizeByPath(mkName);
				}
			}
		}
	}
	
	/**
	 * Pads a one-character index with a leading zero, so "7" becomes "07" while "12" and "120"
	 * stay unchanged. Null or empty input is returned as it is.
	 */
	private String formatPageIndex(String pageIndex) {
		if (TextUtils.isEmpty(pageIndex)) {
			return pageIndex;
		}
		
		if (pageIndex.length() == 1) {
			return (new StringBuilder("0").append(pageIndex)).toString();
		}
		
		return pageIndex;
	}
	
	public Size getMarkerSize() {
		return mMarkerSize;
	}
	
	private void parseEnvironment(String pathDir, Environment env) {
		// Exactly one environment child of the root is required. With none or with several, env is
		// left untouched.
		List<?> envList = mRootElement.elements("environment");
		if ((envList == null) || (envList.size() != 1)) {
			return;
		}

		Element envElement = (Element) envList.get(0);
		if (envElement != null) {
			Element en = envElement.element("template_id");
			if (en != null) {
				env.setTemplateID(en.getTextTrim());
			}
			
			en = envElement.element("project_name");
			if (en != null) {
				env.setProjectName(en.getTextTrim());
			}
			
			en = envElement.element("resolution");
			if (en != null) {
				env.setResolution(en.getTextTrim());
			}
			
			en = envElement.element("splash_image");
			if (en != null && !TextUtils.isEmpty(en.getTextTrim())) {
				// The splash image path is the pathDir argument followed by the trimmed text, with
				// no separator added.
				env.setSplashImage((new StringBuilder(pathDir).append(en.getTextTrim()).toString()));
			}
			
			en = envElement.element("full_screen");
			if (en != null && !TextUtils.isEmpty(en.getTextTrim())) {
				// Boolean.parseBoolean gives true only for "true" in any letter case. Any other
				// text gives false.
				env.setIsFullScreen(Boolean.parseBoolean(en.getTextTrim()));
			}

			en = envElement.element("guid");
			if (en != null && !TextUtils.isEmpty(en.getTextTrim())) {
				env.setGUID(en.getTextTrim());
			}
			
			en = envElement.element("track_mode");
			// isDigitsOnly rejects signs and letters, but a digit string beyond int range still
			// throws NumberFormatException from parseInt.
			if (en != null && !TextUtils.isEmpty(en.getTextTrim()) && TextUtils.isDigitsOnly(en.getTextTrim())) {
				env.setTrackModeType(Integer.parseInt(en.getTextTrim()));
			}
			
			en = envElement.element("book_mode");
			if (en != null && !TextUtils.isEmpty(en.getTextTrim()) && TextUtils.isDigitsOnly(en.getTextTrim())) {
				env.setBookModeType(Integer.parseInt(en.getTextTrim()));
			}
			
			en = envElement.element("nickname");
			if (en != null) {
				env.setNickName(en.getTextTrim());
			}
		}
	}

	private void parseResources() {
		// The resources element is looked up relative to the root, and exactly one must exist.
		// Otherwise markers and the resource map stay empty.
		List<?> resourceList = mRootElement.selectNodes("resources");
		if ((resourceList == null) || (resourceList.size() != 1)) {
			return;
		}
		
		Element resourceElement = (Element) resourceList.get(0);
		if (resourceElement != null) {
			// Markers go to mMarkers. The other five kinds all go into the single mResources map.
			parseMarker(resourceElement);
			parseModel(resourceElement);
			parseVideo(resourceElement);
			parseAudio(resourceElement);
			parseImage(resourceElement);
			parseOffice(resourceElement);
		}
	}
	
	/**
	 * A marker is kept only when both id and path have non-blank text. Its path is mBookPath plus
	 * the trimmed path text; for example the prefix "/book/" and the text "m/1.jpg" give
	 * "/book/m/1.jpg".
	 */
	private void parseMarker(Element eleRes) {
		if (eleRes == null) {
			return;
		}
		
		List<?> nodeList = eleRes.selectNodes("markers/marker");
		if ((nodeList != null) && (nodeList.size() > 0)) {
			for (Object obj : nodeList) {
				Element ele = (Element)obj;
				
				Element eleID = ele.element("id");
				Element elePath = ele.element("path");
				
				if ((eleID != null) && !TextUtils.isEmpty(eleID.getTextTrim()) &&
						(elePath != null) && !TextUtils.isEmpty(elePath.getTextTrim())) {
					
					Marker mk = new Marker();
					mk.setMarkerId(eleID.getTextTrim());
					mk.setPath((new StringBuilder(mBookPath).append(elePath.getTextTrim()).toString()));
					
					List<?> listRegion = ele.selectNodes("region");
					if ((listRegion != null) && (listRegion.size() > 0)) {
						for (Object obj1 : listRegion) {
							Element ele1 = (Element)obj1;
							// A region must have exactly four child elements. Its x, y, w and h
							// must each be present and parse as a float, or the region is skipped
							// with continue.
							if (ele1.elements().size() != 4) {
								continue;
							}
							
							MarkerRegion region = new MarkerRegion();
							
							Element eleX = ele1.element("x");
							Element eleY = ele1.element("y");
							Element eleW = ele1.element("w");
							Element eleH = ele1.element("h");
							
							if ((eleX != null) && !TextUtils.isEmpty(eleX.getTextTrim())) {
								try {
									region.setX(Float.parseFloat(eleX.getTextTrim()));
								} catch (Exception e) {
								    Log.e("EcnuTeacherBook", "XMLParse parseMarker Exception error.");
									continue;
								}
								
							} else {
								continue;
							}
							
							if ((eleY != null) && !TextUtils.isEmpty(eleY.getTextTrim())) {
								try {
									region.setY(Float.parseFloat(eleY.getTextTrim()));
								} catch (Exception e) {
								    Log.e("EcnuTeacherBook", "XMLParse parseMarker Exception error.");
									continue;
								}
								
							} else {
								continue;
							}
							
							if ((eleW != null) && !TextUtils.isEmpty(eleW.getTextTrim())) {
								try {
									region.setW(Float.parseFloat(eleW.getTextTrim()));
								} catch (Exception e) {
								    Log.e("EcnuTeacherBook", "XMLParse parseMarker Exception error.");
									continue;
								}
								
							} else {
								continue;
							}
							
							if ((eleH != null) && !TextUtils.isEmpty(eleH.getTextTrim())) {
								try {
									region.setH(Float.parseFloat(eleH.getTextTrim()));
								} catch (Exception e) {
								    Log.e("EcnuTeacherBook", "XMLParse parseMarker Exception error.");
									continue;
								}
								
							} else {
								continue;
							}
							
							// A region is added only after all four values were set, so
							// half-filled regions never reach the marker.
							mk.pushMarkerRegion(region);
						}
					}
					
					// The marker is added even when none of its regions survived.
					mMarkers.add(mk);
				}
			}
		}
	}
	
	/**
	 * Each resource kind helper below only selects its own element path and hands the nodes to
	 * parseOtherResourceNode.
	 */
	private void parseModel(Element eleRes) {
		if (eleRes == null) {
			return;
		}
		
		List<?> nodeList = eleRes.selectNodes("models/model");
		if ((nodeList != null) && (nodeList.size() > 0)) {
			parseOtherResourceNode(nodeList);
		}
	}
	
	private void parseVideo(Element eleRes) {
		if (eleRes == null) {
			return;
		}
		
		List<?> nodeList = eleRes.selectNodes("videos/video");
		if ((nodeList != null) && (nodeList.size() > 0)) {
			parseOtherResourceNode(nodeList);
		}
	}
	
	private void parseAudio(Element eleRes) {
		if (eleRes == null) {
			return;
		}
		
		List<?> nodeList = eleRes.selectNodes("audios/audio");
		if ((nodeList != null) && (nodeList.size() > 0)) {
			parseOtherResourceNode(nodeList);
		}
	}
	
	private void parseImage(Element eleRes) {
		if (eleRes == null) {
			return;
		}
		
		List<?> nodeList = eleRes.selectNodes("images/image");
		if ((nodeList != null) && (nodeList.size() > 0)) {
			parseOtherResourceNode(nodeList);
		}
	}
	
private void parseOffice(Element eleRes) {
		if (eleRes == null) {
			return;
		}
		
		List<?> nodeList = eleRes.selectNodes("offices/office");
		if ((nodeList != null) && (nodeList.size() > 0)) {
			parseOtherResourceNode(nodeList);
		}
	}
	
	/**
	 * Entries need a non-blank id and path and are stored as id mapped to mBookPath plus path. One
	 * map serves all kinds, so a repeated id, even across kinds, overwrites the earlier path.
	 */
	private void parseOtherResourceNode(List<?> nodeList) {
		if ((nodeList == null) || (nodeList.size() == 0)) {
			return;
		}
		
		for (Object obj : nodeList) {
			Element ele = (Element)obj;
			
			Element eleID = ele.element("id");
			Element elePath = ele.element("path");
			
			if ((eleID != null) && !TextUtils.isEmpty(eleID.getTextTrim()) &&
					(elePath != null) && !TextUtils.isEmpty(elePath.getTextTrim())) {
				
				mResources.put(eleID.getTextTrim(), (new StringBuilder(mBookPath).append(elePath.getTextTrim()).toString()));
			}
		}
	}
	
	/**
	 * A book page without a non-blank id is skipped entirely, including its page index. The Page
	 * objects are not kept in any list; they survive only when attached to a marker.
	 */
	private void parseBookPages() {
		List<?> nodeList = mRootElement.selectNodes("book_pages/book_page");
		
		if ((nodeList != null) && (nodeList.size() > 0)) {
			for (Object obj : nodeList) {
				Element ele = (Element)obj;
				
				if (ele != null) {
					Page page = new Page();
					if (page != null) {
						Element eleText = ele.element("id");
						if ((eleText != null) && !TextUtils.isEmpty(eleText.getTextTrim())) {
							page.setID(eleText.getTextTrim());
							
							eleText = ele.element("page_index");
							if (eleText != null) {
								// The index text is recorded even when it is empty, and each page
								// adds one entry, so duplicate indexes appear twice.
								page.setPageIndex(eleText.getTextTrim());
								mPageIndexs.add(eleText.getTextTrim());
							}
							
							eleText = ele.element("marker_id");
							if (eleText != null) {
								page.setMarkerID(eleText.getTextTrim());
							}
							
							if (mMarkers != null) {
								// If several pages name the same marker, the last page parsed is
								// the one that stays attached. A missing or blank marker_id makes
								// getMarkerByID return null, so nothing is linked.
								Marker mk = getMarkerByID(page.getMarkerID());
								if (mk != null) {
									mk.setPage(page);
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Linear search that returns the first marker whose id equals markerID exactly. It returns
	 * null for an empty id or when there is no match.
	 */
	private Marker getMarkerByID(String markerID) {
		if (TextUtils.isEmpty(markerID)) {
			return null;
		}
		
		if ((mMarkers != null) && (mMarkers.size() > 0)) {
			for (Marker mk : mMarkers) {
				if ((mk != null) && markerID.equals(mk.getMarkerID())) {
					return mk;
				}
			}
		}
		
		return null;
	}
	
	private void parseActivities() {
		// Exactly one activities child of the root is required. Training resources are parsed
		// before activities.
		List<?> actList = mRootElement.elements("activities");
		if ((actList == null) || (actList.size() != 1)) {
			return;
		}
		
		Element envElement = (Element) actList.get(0);
		if (envElement != null) {
			parseTrainRes(envElement);
			parseActivityRes(envElement);
		}
	}
	
	/**
	 * Each activity goes to the list for its field type. Any other field value, including the
	 * default case, drops the activity.
	 */
	private void parseActivityRes(Element envElement) {
		if (envElement == null) {
			return;
		}
		
		List<?> nodeList = envElement.selectNodes("activity");
		if ((nodeList != null) && (nodeList.size() > 0)) {
			for (Object obj : nodeList) {
				Element ele = (Element)obj;
				
				if (ele != null) {
					ActivityResource act = parseActivity(ele);
					
					if (act != null) {
						switch(act.getFieldType())
						{
							case HEALTH:
								mActivityResouce.addHealth(act);
								break;
								
							case ART:
								mActivityResouce.addArt(act);
								break;
								
							case LANGUAGE:
								mActivityResouce.addLanguage(act);
								break;
								
							case SCIENCE:
								mActivityResouce.addScience(act);
								break;
								
							case SOCIETY:
								mActivityResouce.addSociety(act);
								break;
								
							case MATH:
								mActivityResouce.addMath(act);
								break;
								
							default:
								break;
						}
					}
				}
			}
		}
	}
	
	/**
	 * For a non-null element this always returns an activity, since every field is optional.
	 * Actions that parseAction rejects are left out, and the activity is kept without them.
	 */
	private ActivityResource parseActivity(Element ele) {
		if (ele == null) {
			return null;
		}
		
		ActivityResource act = new ActivityResource();
		Element eleText = ele.element("id");
		if (eleText != null) {
			act.setID(eleText.getTextTrim());
		}
		
		eleText = ele.element("name");
		if (eleText != null) {
			act.setName(eleText.getTextTrim());
		}
		
		eleText = ele.element("office_id");
		if (eleText != null) {
			act.setOfficeID(eleText.getTextTrim());
		}
		
		eleText = ele.element("field_id");
		if (eleText != null) {
			act.setFieldType(eleText.getTextTrim());
		}
		
		List<?> nodeList = ele.selectNodes("action");
		if ((nodeList != null) && (nodeList.size() > 0)) {
			for (Object obj : nodeList) {
				Element ele1 = (Element)obj;
				if (ele1 == null) {
					continue;
				}
				
				BaseAction act1 = parseAction(ele1);
				if (act1 != null) {
					act.addAction(act1);
				}
			}
		}
		
		return act;
	}
	
	private void parseTrainRes(Element envElement) {
		if (envElement == null) {
			return;
		}
		
		// Only action elements directly under set_train_res are read.
		List<?> nodeList = envElement.selectNodes("set_train_res/action");
		if ((nodeList != null) && (nodeList.size() > 0)) {
			for (Object obj : nodeList) {
				Element ele = (Element)obj;
				
				BaseAction act = parseAction(ele);
				if (act != null) {
					if ((mResources != null) && (mResources.size() > 0)) {
						// The absolute path is the resource map entry for the action's base id, or
						// null if the map has no such key. When the map is empty, no path is set
						// at all.
						act.setAbsolutePath(mResources.get(act.getBaseID()));
					}
					
					if (mTrainResource == null) {
						mTrainResource = new TrainResource();
					}
					
					mTrainResource.addTrainResource(act);
				}
			}
		}
	}
	
	/**
	 * Chooses the concrete parser from the exact action_type text. An unknown or blank type
	 * returns null, and so does any concrete parser that rejects the element.
	 */
	private BaseAction parseAction(Element ele) {
		Element eleText = ele.element("action_type");
		
		BaseAction act = null;
		if ((eleText != null) && !TextUtils.isEmpty(eleText.getTextTrim())) {
			String text = eleText.getTextTrim();
			if ("DE_ACTION_ACTIVITY_AUDIO".equals(text)) {
				act = parseAudioAction(ele);
			} else if ("DE_ACTION_ACTIVITY_IMAGE".equals(text)) {
				act = parseImage2DAction(ele);
			} else if ("DE_ACTION_ACTIVITY_VIDEO".equals(text)) {
				act = parseVideo2DAction(ele);
			} else if ("DE_ACTION_ACTIVITY_OFFICE".equals(text)) {
				act = parseOfficeAction(ele);
			} else if ("DE_ACTION_ACTIVITY_WEBSITE".equals(text)) {
				act = parseWebsiteAction(ele);
			}
			
			if (act != null) {
				// Actions read from the XML are marked as not custom.
				act.setIsCustom(false);
			}
		}
		
		return act;
	}
	
	/**
	 * The action must have a base id and type, a parameters element and a non-blank audio_id, or
	 * null is returned.
	 */
	private BaseAction parseAudioAction(Element ele) {	
		Audio audio = new Audio();
		
		if (!parseBaseAction(audio, ele)) {
			return null;
		}
		
		Element eleParam = ele.element("parameters");
		if (eleParam == null) {
			return null;
		}
		
		Element eleP = eleParam.element("audio_id");
		if ((eleP != null) && !TextUtils.isEmpty(eleP.getTextTrim())) {
			audio.setAudioID(eleP.getTextTrim());
		} else {
			return null;
		}
		
		eleP = eleParam.element("volume");
		if ((eleP != null) && !TextUtils.isEmpty(eleP.getTextTrim())) {
			// A volume that is not numeric throws NumberFormatException here. Nothing in this
			// class catches it, so it escapes from parse.
			audio.setVolume(Float.parseFloat(eleP.getTextTrim()));
		}
		
		eleP = eleParam.element("loop");
		if ((eleP != null) && !TextUtils.isEmpty(eleP.getTextTrim())) {
			audio.setIsLoop(Boolean.parseBoolean(eleP.getTextTrim()));
		}
		
		eleP = eleParam.element("show_id");
		if ((eleP != null) && !TextUtils.isEmpty(eleP.getTextTrim())) {
			audio.setShowID(eleP.getTextTrim());
		}
		
		return audio;
	}
	
	/**
	 * An image action needs a base id and type, a parameters element and a non-blank image_id.
	 */
	private BaseAction parseImage2DAction(Element ele) {
		Image2D image = new Image2D();
		if (!parseBaseAction(image, ele)) {
			return null;
		}
		
		Element eleParam = ele.element("parameters");
		if (eleParam == null) {
			return null;
		}
		
		Element eleP = eleParam.element("image_id");
		if ((eleP != null) && !TextUtils.isEmpty(eleP.getTextTrim())) {
			image.setImageID(eleP.getTextTrim());
		} else {
			return null;
		}
		
		eleP = eleParam.element("show_id");
		if ((eleP != null) && !TextUtils.isEmpty(eleP.getTextTrim())) {
			image.setShowID(eleP.getTextTrim());
		}
		
		return image;
	}
	
	/**
	 * A video action needs a base id and type, a parameters element and a non-blank video_id. loop
	 * and show_id are optional.
	 */
	private BaseAction parseVideo2DAction(Element ele) {
		Video2D video = new Video2D();
		if (!parseBaseAction(video, ele)) {
			return null;
		}
		
		Element eleParam = ele.element("parameters");
		if (eleParam == null) {
			return null;
		}
		
		Element eleP = eleParam.element("video_id");
		if ((eleP != null) && !TextUtils.isEmpty(eleP.getTextTrim())) {
			video.setVideoID(eleP.getTextTrim());
		} else {
			return null;
		}
	
		eleP = eleParam.element("loop");
		if ((eleP != null) && !TextUtils.isEmpty(eleP.getTextTrim())) {
			video.setIsLoop(Boolean.parseBoolean(eleP.getTextTrim()));
		}
		
		eleP = eleParam.element("show_id");
		if ((eleP != null) && !TextUtils.isEmpty(eleP.getTextTrim())) {
			video.setShowID(eleP.getTextTrim());
		}
		
		return video;
	}
	
	private BaseAction parseOfficeAction(Element ele) {
		Office office = new Office();
		if (!parseBaseAction(office, ele)) {
			return null;
		}
		
		Element eleParam = ele.element("parameters");
		if (eleParam == null) {
			return null;
		}
		
		Element eleP = eleParam.element("office_id");
		if ((eleP != null) && !TextUtils.isEmpty(eleP.getTextTrim())) {
			office.setOfficeID(eleP.getTextTrim());
			
			if ((mResources != null) && (mResources.size() > 0)) {
				// The office type is given the value mapped to this id in mResources, which is the
				// full path built in parseOtherResourceNode. It is null if the id is not in the
				// map, and it is left unset if the map is empty.
				office.setOfficeType(mResources.get(eleP.getTextTrim()));
			}
		} else {
			return null;
		}
		
		eleP = eleParam.element("show_id");
		if ((eleP != null) && !TextUtils.isEmpty(eleP.getTextTrim())) {
			office.setShowID(eleP.getTextTrim());
		}
		
		return office;
	}

	/**
	 * A website action needs a base id and type, a parameters element and a non-blank link. The
	 * link is stored as trimmed text without any checking.
	 */
	private BaseAction parseWebsiteAction(Element ele) {
		Website website = new Website();
		if (!parseBaseAction(website, ele)) {
			return null;
		}
		
		Element eleParam = ele.element("parameters");
		if (eleParam == null) {
			return null;
		}
		
		Element eleP = eleParam.element("link");
		if ((eleP != null) && !TextUtils.isEmpty(eleP.getTextTrim())) {
			website.setLink(eleP.getTextTrim());
		} else {
			return null;
		}
		
		eleP = eleParam.element("show_id");
		if ((eleP != null) && !TextUtils.isEmpty(eleP.getTextTrim())) {
			website.setShowID(eleP.getTextTrim());
		}
		
		return website;
	}
	
	/**
	 * Returns false as soon as id or action_type is missing or blank. The act object may then
	 * already hold the id, but callers drop it.
	 */
	private boolean parseBaseAction(BaseAction act, Element ele) {
		Element eleText = ele.element("id");
		if ((eleText != null) && !TextUtils.isEmpty(eleText.getTextTrim())) {
			act.setID(eleText.getTextTrim());
		} else {
			return false;
		}
		
		eleText = ele.element("action_type");
		if ((eleText != null) && !TextUtils.isEmpty(eleText.getTextTrim())) {
			act.setActionType(eleText.getTextTrim());
		} else {
			return false;
		}
		
		return true;
	}
	
	public Environment getEnvironment() {
		return mEnvironment;
	}
	
	/**
	 * Like the other getters, this returns the internal object itself. A later parse clears that
	 * same object in place, so references held by callers change with it.
	 */
	public HashMap<String, String> getResources() {
		return mResources;
	}
	
	public ArrayList<Marker> getMarkers() {
		return mMarkers;
	}
	
	public ArrayList<String> getPageIndexs() {
		return mPageIndexs;
	}
	
	public TrainResource getTrainResource() {
		return mTrainResource;
	}
	
	public ActivityResouces getActivityResouces() {
		return mActivityResouce;
	}
	
	/**
	 * Empties the collections and model objects but keeps their instances. mMarkerSize, mBookPath
	 * and mRootElement are not reset.
	 */
	public void clearAll() {
		if (mEnvironment != null) {
			mEnvironment.clear();
		}
		
		if (mResources != null) {
			mResources.clear();
		}
		
		if (mMarkers != null) {
			mMarkers.clear();
		}
		
		if (mPageIndexs != null) {
			mPageIndexs.clear();
		}
		
		if (mTrainResource != null) {
			mTrainResource.clear();
		}
		
		if (mActivityResouce != null) {
			mActivityResouce.clear();
		}
	}
	
	/**
	 * Writes every part of the parsed state to the verbose log, under the same tag as the error
	 * messages.
	 */
	public void print() {
		Log.v("EcnuTeacherBook", "--------------mEnvironment");
		if (mEnvironment != null) {
			mEnvironment.print();
		}
		
		Log.v("EcnuTeacherBook", "--------------mResources");
		if ((mResources != null) && (mResources.size() > 0)) {
			Iterator<Map.Entry<String, String>> itr = mResources.entrySet().iterator();
			if (itr != null) {
				while (itr.hasNext()) {
					Map.Entry<String, String> ent = itr.next();
				    if (ent != null) {
				    	Log.v("EcnuTeacherBook", (new StringBuilder("key:").append(ent.getKey())
				    			.append("|value:").append(ent.getValue()).toString()));
				    }
				}
			}
		}
		
		Log.v("EcnuTeacherBook", "--------------mTrainResource");
		if (mTrainResource != null) {
			mTrainResource.print();
		}
		
		Log.v("EcnuTeacherBook", "--------------mActivityResouce");
		if (mActivityResouce != null) {
			mActivityResouce.print();
		}
		
		Log.v("EcnuTeacherBook", "--------------mMarkers");
		if ((mMarkers != null) && (mMarkers.size() > 0)) {
			for (Marker mk : mMarkers) {
				if (mk != null) {
					Log.v("EcnuTeacherBook", mk.toString());
				}
			}
		}
		
		Log.v("EcnuTeacherBook", "--------------mPageIndexs");
		if ((mPageIndexs != null) && (mPageIndexs.size() > 0)) {
			for (String text : mPageIndexs) {
				Log.v("EcnuTeacherBook", (new StringBuilder("------:").append(text).toString()));
			}
		}
	}
	
	/**
	 * Reads only the environment block into a new Environment and returns it, without touching
	 * mEnvironment or the other collections. It still replaces mRootElement, and it returns null
	 * if the file could not be read.
	 */
	public Environment parseEnvironmentForLoad(String pathDir, String filePath) {		
		SAXReader saxReader = new SAXReader();  
		// Keep external entities from being resolved
		try {
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			Log.e("EcnuTeacherBook", "Exception error");
		}
        Document doc = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(filePath);
			doc = saxReader.read(fis);
		} catch (DocumentException e) {
			Log.e("EcnuTeacherBook", "DocumentException error");
		}  catch (Exception e) {
			Log.e("EcnuTeacherBook", "Exception error");
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					Log.e("EcnuTeacherBook", "IOException error");
				}
			}
		}
		
		if (doc != null) {
			mRootElement = doc.getRootElement();
			
			Environment env = new Environment();
			parseEnvironment(pathDir, env);
			
			return env;
		}
		
		return null;
	}
}
