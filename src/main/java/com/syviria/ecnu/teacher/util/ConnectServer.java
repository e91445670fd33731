/*
 * Wraps every call this app makes to its remote SOAP services and turns the replies into model
 * objects. Most public methods follow the same path: getArgsValue packs the string arguments into
 * a numbered JSON object, encrypts it and Base64-encodes it, then one of the connServer variants
 * or connServer2 posts it and returns the named result property as text. That text goes through
 * Cryption.decryption and is parsed as JSON, or as XML for the barcode lookup, into Book,
 * StoreBook, User, ClassSchedule and message objects. The calls block on the network for up to the
 * shared timeout, and the class schedule methods also cache the raw reply on disk to reuse when no
 * reply arrives. One shared instance comes from getInstance and lazily holds a FinalHttp client.
 */
package com.syviria.ecnu.teacher.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.syviria.ecnu.teacher.constant.MXRConstant;
import com.syviria.ecnu.teacher.model.Book;
import com.syviria.ecnu.teacher.model.ClassSchedule;
import com.syviria.ecnu.teacher.model.HttpCallbackInterface;
import com.syviria.ecnu.teacher.model.LoadModel;
import com.syviria.ecnu.teacher.model.LoadObject;
import com.syviria.ecnu.teacher.model.Message;
import com.syviria.ecnu.teacher.model.MyMessage;
import com.syviria.ecnu.teacher.model.ParentDetail;
import com.syviria.ecnu.teacher.model.StoreBook;
import com.syviria.ecnu.teacher.model.Student;
import com.syviria.ecnu.teacher.model.Table;
import com.syviria.ecnu.teacher.model.TableCell;
import com.syviria.ecnu.teacher.model.TableRow;
import com.syviria.ecnu.teacher.model.Teacher;
import com.syviria.ecnu.teacher.model.TeachingPlan;
import com.syviria.ecnu.teacher.model.Tem;
import com.syviria.ecnu.teacher.model.TemplateList;
import com.syviria.ecnu.teacher.model.UnreadParents;
import com.syviria.ecnu.teacher.model.User;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kobjects.base64.Base64;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 与服务器连接类，实现数据的获取，发送和下载等功能
 */
public class ConnectServer {
    /**
     * The single shared instance, created on first use by getInstance and never replaced
     * afterwards.
     */
    private static ConnectServer mConnServer;
    /**
     * Used both as the namespace of every outgoing SoapObject and as the prefix of the SOAP
     * action, so the action for method "UserLogin" becomes this namespace followed by "UserLogin".
     */
    private static final String NAMESPACE = "http://tempuri.org/";
    //登录时连接服务器地址
    private static final String LOGIN_URL = URLS.serverHost + "/MeiHuishuServers.asmx";
    //发送消息
    private static final String SEND_MSG_URL = URLS.serverFileHost + "/BaseServers.asmx";
    //调用方法名称
    //用户登录
    private static final String USER_LOGIN     = "UserLogin";
    //扫描下载电子书
    private static final String DOWNLOAD_BOOK = "DownLoadBook";
    //查找密码
    private static final String FIND_PASSWORD = "RetrievePassword";

    /**
     * Remote method names. Every caller reads back the property named after the method plus
     * "Result", for example SyllabusDataByBookResult.
     */
    private static final String SYLLABUSDATABYBOOK = "SyllabusDataByBook";

    private static final String SYLLABUSDATABYTHEME = "SyllabusDataByTheme";

    private static final String SYLLABUSDATABYFIELD = "SyllabusDataByField";
    //获取教案
    private static final String TEACHING_PLAN = "TeachingPlan";
    //意见反馈
    private static final String FEEDBACK = "FeedBack";

    /**
     * Called through the para-only connServer overload, unlike the syllabus calls, which go
     * through connServer2.
     */
    private static final String GET_MESSAGES = "GetMessages";

    private static final String SEND_MESSAGES = "SendMessage";

    private static final String GET_MY_MESSAGES = "GetMyMessages";

    /**
     * Key of the nested array inside each ResultData entry of the GetTemplateList reply;
     * getTemplateListSon reads it.
     */
    private static final String TMP_LIST = "TmpList";

    private static final String GET_TEMPLATE_LIST = "GetTemplateList";

    private static final String GET_TEMPLATE_CONTENT = "GetTemplateContent";

    private static final String GET_CONTACTER_LIST = "GetContacterList";

    /**
     * Key that nearly every decrypted reply uses for its payload. Depending on the call it holds
     * an array, an object or a plain string.
     */
    private static final String RESULT_DATA = "ResultData";
    //查询最新版本号
    private static final String CHECK_VERSION = "CheckVersion";
    //连接方法
    private static final String GET_BOOK_FROM_SCAN_PREVIEW = "GetBookPreview";

    // get guids 2.2
    private static final String GET_GUIDS_FROM_SCAN = "GetBookSummarization_2_2";
    // 网络超时的最大时间，单位：毫秒-ms
    private static final int    NETWORK_DELAY               = 15 * 1000;
    /**
     * Only the two barcode scan calls use this host, and only getGUIDsFromScan parses its reply as
     * XML instead of JSON.
     */
    private static final String PREVIEW_URL = URLS.previewHost + "/Services/DreamMultimediaBook.asmx";

    /**
     * SearchBook is called by both searchBookByBarcode and searchBooks, which parse the same reply
     * shape into different model types.
     */
    private static final String GET_SEARCH_BOOKS = "SearchBook";

    private static final String GET_BOOK_LIST = "GetBookList";

    /**
     * MatchingBook maps an old book GUID to a new one; getNewGUID returns its decrypted reply as
     * is.
     */
    private static final String GET_NEW_GUID = "MatchingBook";
    /**
     * Created lazily by getFinalHttp and reused afterwards; no method in this class sends requests
     * through it.
     */
    private FinalHttp           mFinalHttp       = null;

    /**
     * Private, so the only way to get an instance is getInstance.
     */
    private ConnectServer() {
    }

    /**
     * Returns the shared instance, building it on the first call.
     */
    public static ConnectServer getInstance() {
        // The null test is repeated inside the lock so that two threads that both saw null still
        // create only one instance.
        if (mConnServer == null) {
            synchronized (ConnectServer.class) {
                if (mConnServer == null) {
                    mConnServer = new ConnectServer();
                }
            }
        }

        // Every call after the first returns the same object without taking the lock.
        return mConnServer;
    }

    /**
     * Returns the first network the system reports as CONNECTED, or null when none is connected or
     * the connectivity service is unavailable.
     */
    public NetworkInfo checkNetwork(final Context context) {
        ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMan != null) {
            // The array order decides which network is returned when more than one is connected;
            // the loop stops at the first match.
            NetworkInfo[] info = conMan.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return info[i];
                    }
                }
            }
        }
        // Null means "no connected network", so callers can use the return value directly as an
        // online test.
        return null;
    }

    /**
     * Sends feedback text and returns true only when the decrypted reply carries an HResult of
     * zero.
     */
    public boolean feedBack(final String feedback) {
        boolean result = false;
        // Uses connServer2, so the request also carries version 1 and datatype "json" next to the
        // encrypted para.
        String backData = connServer2(LOGIN_URL, FEEDBACK, getArgsValue(new String[] { feedback }),"FeedBackResult");
        if (!TextUtils.isEmpty(backData)) {
            try {
                backData = Cryption.decryption(backData);
                JSONObject jsonObject = new JSONObject(backData);
                // A missing HResult defaults to "1", which fails the test below, so a reply
                // without a code counts as failure.
                String errorCode = jsonObject.optString("HResult", "1");
                // isDigitsOnly rejects a minus sign, so in practice only a zero value such as "0"
                // passes the "<= 0" test. An empty HResult passes isDigitsOnly but then makes
                // parseInt throw, which the catch below turns into false.
                if (TextUtils.isDigitsOnly(errorCode) && Integer.parseInt(errorCode) <= 0) {
                    result = true;
                } else {
                    result = false;
                }
            } catch (JSONException e) {
                result = false;
            } catch (NumberFormatException e) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Looks up the books for a scanned barcode and returns one Book per BookGUID element, with
     * name and size filled in by position. It returns an empty list when there is no reply and
     * null when the reply cannot be parsed.
     */
    public List<Book> getGUIDsFromScan(final String barCode) {
        List<Book> bookList = new ArrayList<Book>();
        // Uses the String[][] form of connServer, whose pairs become named SOAP properties instead
        // of the single encrypted para used elsewhere.
        String[][] parmStr = new String[2][];
        // The GUID is left empty because only the barcode is known at this point.
        parmStr[0] = new String[] { "bookGUID", "" }; // 需要guid
        parmStr[1] = new String[] { "barcode", barCode };
        // Goes to the preview host with dotNet serialization, unlike the login-host calls.
        String backData = connServer(PREVIEW_URL, GET_GUIDS_FROM_SCAN, parmStr,"GetBookSummarization_2_2Result");
        if (!TextUtils.isEmpty(backData)) {
            // The decrypted reply is an XML document whose root holds repeated BookGUID, BookName
            // and TotalSize elements.
            backData = Cryption.decryption(backData);
            StringReader read = new StringReader(backData);
            InputSource source = new InputSource(read);
            SAXBuilder builder = new SAXBuilder();
            // 不解析外部实体
            builder.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    // Any external entity the document refers to resolves to empty input, so
                    // parsing never fetches outside content.
                    return new InputSource(new StringReader(""));
                }
            });
            try {
                Document doc = builder.build(source);
                Element root = doc.getRootElement();
                // Each BookGUID element creates a new Book, and all of them carry the scanned
                // barcode as their ISBN.
                List guidList = root.getChildren("BookGUID");
                for (int i = 0; i < guidList.size(); i++) {
                    Book book = new Book();
                    book.setISBN(barCode);
                    Element guidElement = (Element) guidList.get(i);
                    String guid = guidElement.getValue();
                    book.setGUID(guid);
                    bookList.add(book);
                }
                // Names are matched to books by position, so the third BookName goes to the book
                // built from the third BookGUID. If there are more names than GUIDs, get(i) throws
                // and the catch below returns null.
                List bookNameList = root.getChildren("BookName");
                for (int i = 0; i < bookNameList.size(); i++) {
                    Element bookNameElement = (Element) bookNameList.get(i);
                    String bookName = bookNameElement.getValue();
                    bookList.get(i).setBookName(bookName);
                }
                // Sizes are matched the same way. A non-numeric TotalSize makes Long.valueOf throw
                // NumberFormatException, which the generic catch turns into null.
                List totalSizeList = root.getChildren("TotalSize");
                for (int i = 0; i < totalSizeList.size(); i++) {
                    Element totalSizeElement = (Element) totalSizeList.get(i);
                    String totalSize = totalSizeElement.getValue();
                    bookList.get(i).setTotalSize(Long.valueOf(totalSize));
                }
            } catch (JDOMException e) {
                e.printStackTrace();
                // Null here means "reply could not be parsed", which callers can tell apart from
                // the empty list returned when no reply came back.
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return bookList;
    }

    /**
     * Builds a LoadObject for one GUID. With flag true it asks the preview host for
     * GetBookPreview; with flag false it asks the login host for DownLoadBook. It returns null on
     * an empty reply, a missing or empty ResultData, or any parse error.
     */
    public LoadObject getLoadObjectFromScan(final String guid, final boolean flag) {
        String backData = "";
        if (flag) {
            backData = connServer(PREVIEW_URL, GET_BOOK_FROM_SCAN_PREVIEW, 
                    new String[][] { new String[] { "bookGUID", guid }, new String[] { "barcode", ""}},"GetBookPreviewResult");
        } else {
            // The download branch uses the versioned connServer overload with version 1 and an
            // encrypted para that holds the GUID and an empty second value.
            backData = connServer(LOGIN_URL, DOWNLOAD_BOOK, 1, getArgsValue(new String[] { guid, "" }), "DownLoadBookResult");
        }
        if (!TextUtils.isEmpty(backData)) {
            try {
                backData = Cryption.decryption(backData);
                JSONObject jsonObject = new JSONObject(backData);
                if (jsonObject != null) {
                    // ResultData is read as a string and parsed again, so it may arrive either as
                    // a nested object or as a JSON string holding one.
                    String jsonDataStr = jsonObject.getString("ResultData");
                    if (!TextUtils.isEmpty(jsonDataStr)) {
                        JSONObject data = new JSONObject(jsonDataStr);
                        if (data != null) {
                            LoadObject loadObj = new LoadObject();
                            loadObj.setGUID(data.optString("BookGUID"));
                            loadObj.setISBN(data.optString("BarCode"));
                            loadObj.setBookName(data.optString("BookName"));

                            String coverImagePath = data.optString("BookCover");
                            loadObj.setCoverImagePath(coverImagePath);
                            // A missing TotalSize becomes 0, while missing string fields become
                            // empty strings through optString.
                            loadObj.setTotalSize(data.optLong("TotalSize", 0));
                            loadObj.setMarkersURL(data.optString(("MarkersURL")));
                            loadObj.setOthersURL(data.optString("OthersURL"));
                            loadObj.setActivityURL(data.optString("ActivityURL"));
                            loadObj.setCreateTime(data.optString("CreateTime"));
                            // Load models are only set when ModelsData is a non-empty array;
                            // otherwise the LoadObject keeps whatever default it has for them.
                            JSONArray models = data.optJSONArray("ModelsData");
                            if (models != null && models.length() > 0) {
                                LoadModel[] loadModel = new LoadModel[models.length()];
                                for (int i = 0; i < models.length(); i++) {
                                    LoadModel model = new LoadModel();
                                    JSONObject modelJson = models.getJSONObject(i);
                                    model.setModelId(modelJson.optInt("ModelID"));
                                    model.setBookId(modelJson.optInt("BookID"));
                                    model.setMarkerUrl(modelJson.optString("MarkerURL"));
                                    model.setXmlUrl(modelJson.optString("XmlURL"));
                                    model.setModelUrl(modelJson.optString("ModelURL"));
                                    loadModel[i] = model;
                                }
                                loadObj.setLoadModels(loadModel);
                            }
                            // Returns as soon as the object is built. Every other path ends in the
                            // null at the bottom.
                            return loadObj;
                        }
                    }
                }
            } catch (JSONException e) {
                return null;
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Searches by barcode through SearchBook and returns Book objects. The result is null when no
     * reply arrived, and an empty or partial list when parsing fails part-way.
     */
    public List<Book> searchBookByBarcode(final String barCode) {
        List<Book> bookList = null;
        String backData = connServer(LOGIN_URL, GET_SEARCH_BOOKS, getArgsValue(new String[] { barCode }), "SearchBookResult");
        if (!TextUtils.isEmpty(backData)) {
            // The list is created before decryption, so a reply that fails to parse still gives a
            // non-null list.
            bookList = new ArrayList<Book>();
            try {
                backData = Cryption.decryption(backData);
                JSONObject jsonObject = null;
                jsonObject = new JSONObject(backData);
                if (jsonObject != null) {
                    // getJSONArray throws when ResultData is missing or not an array; the outer
                    // catch then leaves the list empty.
                    JSONArray backBooks = jsonObject.getJSONArray(RESULT_DATA);
                    if (backBooks != null) {
                        for (int i = 0; i < backBooks.length();i++) {
                            Book book = new Book();
                            // The per-item try skips any entry that lacks BookID, BookGUID,
                            // BookName, TotalSize or BookCover, so one bad entry does not drop the
                            // rest. CreateTime is optional.
                            try {
                                JSONObject json = backBooks.getJSONObject(i);
                                book.setBookID(json.getString("BookID"));
                                book.setGUID(json.getString("BookGUID"));
                                book.setBookName(json.getString("BookName"));
                                book.setTotalSize(Long.parseLong(json.getString("TotalSize")));
                                book.setCoverImagePath(json.getString("BookCover"));
                                book.setCreateTime(json.optString("CreateTime"));
                                bookList.add(book);
                            }catch (JSONException e){
                                continue;
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Books collected before any failure are kept in the returned list.
        return bookList;
    }

    //查询电子书
    public List<StoreBook> searchBooks(String curContent, String schoolId) {
        // Sends only the search text when schoolId is empty and the text plus the school
        // otherwise, so the server sees Para1 alone or Para1 and Para2.
        String jsonData = "";
        if (TextUtils.isEmpty(schoolId)) {
            jsonData = getArgsValue(new String[]{curContent});
        } else {
            jsonData = getArgsValue(new String[]{curContent, schoolId});
        }
        // Uses the para-only connServer overload, with no version or datatype properties.
        String backData = connServer(LOGIN_URL, GET_SEARCH_BOOKS, jsonData, "SearchBookResult");
        List<StoreBook> storeBookList = null;
        if (!TextUtils.isEmpty(backData)) {
            // As in searchBookByBarcode, null signals no reply and an empty list signals a reply
            // with nothing usable.
            storeBookList = new ArrayList<StoreBook>();
            try {
                backData = Cryption.decryption(backData);
                JSONObject jsonObject = new JSONObject(backData);
                if (jsonObject != null) {
                    JSONArray backBooks = jsonObject.getJSONArray(RESULT_DATA);
                    if (backBooks != null) {
                        parseBooks(storeBookList, backBooks);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return storeBookList;
    }

    /**
     * The small, middle and large variants differ only in the grade code they pass: "1", "2" or
     * "3".
     */
    public List<StoreBook> getSmallClassBooks(HttpCallbackInterface httpCallbackInterface, String schoolId) {
        return getClassBooks(httpCallbackInterface, "1", schoolId);
    }

    public List<StoreBook> getMiddleClassBooks(HttpCallbackInterface httpCallbackInterface, String schoolId) {
        return getClassBooks(httpCallbackInterface, "2", schoolId);
    }

    public List<StoreBook> getLargeClassBooks(HttpCallbackInterface httpCallbackInterface, String schoolId) {
        return getClassBooks(httpCallbackInterface, "3", schoolId);
    }

    /**
     * Fetches the book list for one grade and school and reports progress through the callback:
     * GETTING before the request, then SUCCESS or FAILURE.
     */
    private List<StoreBook> getClassBooks(HttpCallbackInterface httpCallbackInterface, String grade, String schoolId) {
        httpCallbackInterface.setHttpState(MXRConstant.HTTP_STATE_TYPE.GETTING);
        // The third para is always "1".
        String backData = connServer2(LOGIN_URL, GET_BOOK_LIST, getArgsValue(new String[]{grade, schoolId, "1"}), "GetBookListResult");


        if (!TextUtils.isEmpty(backData)) {
            List<StoreBook> storeBookList = new ArrayList<StoreBook>();
            try {
                backData = Cryption.decryption(backData);
                JSONObject jsonObject = new JSONObject(backData);
                JSONArray backBooks = jsonObject.getJSONArray(RESULT_DATA);
                if (backBooks != null) {
                    parseBooks(storeBookList, backBooks);
                }
                // SUCCESS is set only after the whole reply has been parsed; a JSONException sets
                // FAILURE but still returns the list as filled so far.
                httpCallbackInterface.setHttpState(MXRConstant.HTTP_STATE_TYPE.SUCCESS);
            } catch (JSONException e) {
                httpCallbackInterface.setHttpState(MXRConstant.HTTP_STATE_TYPE.FAILURE);
            }
            // On failure the callback shows FAILURE while the caller may still receive a non-null,
            // possibly empty, list. Only the no-reply case returns null.
            return storeBookList;
        } else {
            httpCallbackInterface.setHttpState(MXRConstant.HTTP_STATE_TYPE.FAILURE);
            return null;
        }
    }

    /**
     * Appends one StoreBook per ResultData entry. Every field uses optString, so missing keys
     * become empty strings, except ThemeID, which defaults to "1".
     */
    private void parseBooks(List<StoreBook> storeBookList, JSONArray backBooks) {
        for (int i = 0; i < backBooks.length(); i++) {
            try {
                JSONObject json = backBooks.getJSONObject(i);
                StoreBook book = new StoreBook();
                // Only getJSONObject can throw here, when an entry is not an object; the catch
                // skips that entry and keeps the rest.
                book.setThemeID(json.optString("ThemeID", "1"));
                book.setBookId(json.optString("BookID"));
                book.setBookDesc(json.optString("BookDesc"));
                book.setBookName(json.optString("BookName"));
                book.setSemesterName(json.optString("SemesterName"));
                book.setGUID(json.optString("BookGUID"));
                book.setThemeName(json.optString("ThemeName"));
                book.setGradeName(json.optString("GradeName"));
                book.setBookSize(json.optString("TotalSize"));
                book.setBookIconPath(json.optString("BookCover"));
                book.setCreateTime(json.optString("CreateTime"));
                storeBookList.add(book);
            } catch (JSONException e) {
                continue;
            }
        }
    }

    /**
     * Returns the decrypted MatchingBook reply as raw text, or null when nothing came back. The
     * text is not parsed, so callers get the whole payload.
     */
    public String getNewGUID(String oldGUID) {
        String backData = connServer(LOGIN_URL, GET_NEW_GUID, getArgsValue(new String[]{oldGUID}), "MatchingBookResult");
        if (!TextUtils.isEmpty(backData)) {
            return Cryption.decryption(backData);
        }
        return null;
    }

    //返回最新版本号
    public String getNewVersion(String version) {
        // The first para is always "android" and the second is the caller's current version.
        String backData = connServer2(LOGIN_URL, CHECK_VERSION, getArgsValue(new String[]{"android", version}),"CheckVersionResult");

        if (!TextUtils.isEmpty(backData)) {
            backData = Cryption.decryption(backData);
            try {
                JSONObject json = new JSONObject(backData);
                // Returns ResultData, or an empty string when the reply has no ResultData; null is
                // returned only when there was no reply or it was not valid JSON.
                return json.optString("ResultData", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Builds {"Para1":...,"Para2":...} from the arguments in order, then encrypts it and
     * Base64-encodes it. For {"abc","7"} the JSON is {"Para1":"abc","Para2":"7"}, and that string
     * is what gets encrypted.
     */
    public String getArgsValue(final String[] args) {
        StringBuffer buffer = new StringBuffer("{");
        // The index starts at 1 so key numbers match the server's one-based Para names while args
        // is read with i - 1.
        for (int i = 1; i < args.length + 1; i++) {
            buffer.append("\"Para");
            buffer.append(Integer.toString(i));
            buffer.append("\"");
            buffer.append(":");
            // quoteValue escapes each value as a JSON string, so quotes or backslashes inside
            // arguments cannot break the object.
            buffer.append(quoteValue(args[i - 1]));
            buffer.append(",");
        }
        // Replaces the trailing comma with the closing brace. With an empty array there is no
        // comma, so the opening brace itself is replaced and the result is just "}".
        buffer.setCharAt(buffer.length() - 1, '}');
        // Line breaks that the Base64 encoder may insert are removed so the para travels as one
        // unbroken token.
        return Base64.encode(Cryption.encryption(buffer.toString(), true)).replace("\r", "").replace("\n", "");
    }

    /**
     * Posts a SOAP 1.1 call whose properties come straight from the name/value pairs in info, with
     * .NET-style serialization. It returns the named result property as text, or an empty string
     * after a transport or XML parse error.
     */
    private String connServer(final String url, final String method, final String[][] info, final String resultName) {
        String result = "";
        StringBuilder nspacemethod = new StringBuilder(ConnectServer.NAMESPACE);
        nspacemethod.append(method);
        SoapObject rpc = new SoapObject(ConnectServer.NAMESPACE, method);
        if (info != null) {
            for (String[] element : info) {
                // Each row must hold at least two entries: the property name first and its value
                // second.
                rpc.addProperty(element[0], element[1]);
            }
        }
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // Only this overload sets dotNet; every other connServer variant and connServer2 turn it
        // off and set SOAP encoding instead.
        envelope.dotNet = true;
        envelope.bodyOut = rpc;
        envelope.setOutputSoapObject(rpc);
        // NETWORK_DELAY, 15 seconds, is the transport timeout, so a stalled server blocks the
        // calling thread for at most about that long per call.
        HttpTransportSE ht = new HttpTransportSE(url, NETWORK_DELAY);
        try {
            // The SOAP action is the namespace followed by the method name, built above.
            ht.call(nspacemethod.toString(), envelope);
            // String.valueOf turns the result property into text; callers then pass that text to
            // Cryption.decryption.
            String msg = String.valueOf(((SoapObject) envelope.bodyIn).getProperty(resultName));
            return msg;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        // The empty string is how every connServer variant reports failure, and callers test for
        // it with TextUtils.isEmpty.
        return result;
    }

    /**
     * Posts a SOAP 1.1 call with SOAP encoding and three properties: the given version, datatype
     * "json" and the encrypted para. Callers here pass version 1 for DownLoadBook and 2 for the
     * contacter and send-message calls.
     */
    private String connServer(String ipUrl, final String method, int version, final String info, final String resultName) {
        StringBuilder nspacemethod = new StringBuilder(ConnectServer.NAMESPACE);
        nspacemethod.append(method);
        SoapObject rpc = new SoapObject(ConnectServer.NAMESPACE, method);
        // When info is empty, none of the three properties is added, not even version, so the
        // server gets a call with an empty body element.
        if (!TextUtils.isEmpty(info)) {
            rpc.addProperty("version", version);
            rpc.addProperty("datatype", "json");
            rpc.addProperty("para", info);
        }
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // dotNet is off and encodingStyle is set to SOAP encoding, unlike the String[][] overload
        // above.
        envelope.dotNet = false;
        envelope.bodyOut = rpc;
        envelope.setOutputSoapObject(rpc);
        envelope.encodingStyle = SoapEnvelope.ENC;
        HttpTransportSE ht = new HttpTransportSE(ipUrl, NETWORK_DELAY);
        try {
            ht.call(nspacemethod.toString(), envelope);
            String msg = String.valueOf(((SoapObject) envelope.bodyIn).getProperty(resultName));
            return msg;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached after any exception, since the second catch takes every Exception, so this
        // overload never throws for a failed call.
        return "";
    }

    /**
     * Same as the versioned overload but sends only the para property. It is used for search,
     * message, template and GUID-matching calls.
     */
    private String connServer(String ipUrl, final String method, final String info, final String resultName) {
        StringBuilder nspacemethod = new StringBuilder(ConnectServer.NAMESPACE);
        nspacemethod.append(method);
        SoapObject rpc = new SoapObject(ConnectServer.NAMESPACE, method);
        // An empty info adds no properties at all.
        if (!TextUtils.isEmpty(info)) {
            rpc.addProperty("para", info);

        }
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = false;
        envelope.bodyOut = rpc;
        envelope.setOutputSoapObject(rpc);
        envelope.encodingStyle = SoapEnvelope.ENC;
        HttpTransportSE ht = new HttpTransportSE(ipUrl, NETWORK_DELAY);
        try {
            ht.call(nspacemethod.toString(), envelope);
            String msg = String.valueOf(((SoapObject) envelope.bodyIn).getProperty(resultName));
            return msg;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }


    /**
     * Public entry for calling any login-host method by name with an already encoded para. It
     * reads the result from the property named after the method plus "Result", following the same
     * convention as the private variants.
     */
    public String pubConnServer(final String method, final String info) {
        StringBuilder nspacemethod = new StringBuilder(ConnectServer.NAMESPACE);
        nspacemethod.append(method);
        SoapObject rpc = new SoapObject(ConnectServer.NAMESPACE, method);
        if (!TextUtils.isEmpty(info)) {
            rpc.addProperty("para", info);
        }
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = false;
        envelope.bodyOut = rpc;
        envelope.setOutputSoapObject(rpc);
        envelope.encodingStyle = SoapEnvelope.ENC;
        // Always targets LOGIN_URL; there is no way to choose another host through this method.
        HttpTransportSE ht = new HttpTransportSE(LOGIN_URL, NETWORK_DELAY);
        try {
            ht.call(nspacemethod.toString(), envelope);
            // A method named "X" is read back from "XResult", so callers only supply the method
            // name.
            String msg = String.valueOf(((SoapObject) envelope.bodyIn).getProperty(method + "Result"));
            return msg;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Builds a URL by joining baseUrl and three encrypted, Base64-encoded parts with "$". With
     * version 3 the result is baseUrl, "$", the encoding of "3", "$", the encoding of info, "$",
     * the encoding of type.
     */
    public String getFinalUrl(String baseUrl, int version, String info, String type) {
        StringBuffer buffer = new StringBuffer(baseUrl);
        buffer.append("$");
        // Unlike getArgsValue, this does not strip line breaks, so any that the encoder inserts
        // stay in the URL.
        buffer.append(Base64.encode(Cryption.encryption(String.valueOf(version), true)));
        buffer.append("$");
        buffer.append(Base64.encode(Cryption.encryption(info, true)));
        buffer.append("$");
        buffer.append(Base64.encode(Cryption.encryption(type, true)));
        return buffer.toString();
    }

    /**
     * Posts a SOAP 1.0 envelope carrying version 1, datatype "json" and the encrypted para. It
     * serves login, password recovery, feedback, version check, book lists, teaching plans and the
     * three syllabus calls.
     */
    private String connServer2(String ipUrl, final String method, final String info, final String resultName) {
        StringBuilder nspacemethod = new StringBuilder(ConnectServer.NAMESPACE);
        nspacemethod.append(method);
        SoapObject rpc = new SoapObject(ConnectServer.NAMESPACE, method);

        if (!TextUtils.isEmpty(info)) {
            // The version is fixed at 1 here, while the versioned connServer overload takes it
            // from the caller.
            rpc.addProperty("version", 1);
            rpc.addProperty("datatype", "json");
            rpc.addProperty("para", info);
        }

        // VER10 makes this the only helper that sends a SOAP 1.0 envelope; everything else sends
        // 1.1.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
        envelope.dotNet = false;
        envelope.bodyOut = rpc;
        envelope.setOutputSoapObject(rpc);
        envelope.encodingStyle = SoapEnvelope.ENC;
        HttpTransportSE ht = new HttpTransportSE(ipUrl, NETWORK_DELAY);
        try {
            ht.call(nspacemethod.toString(), envelope);
            String msg = String.valueOf(((SoapObject) envelope.bodyIn).getProperty(resultName));
            return msg;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Loads the syllabus for a theme into a ClassSchedule. It always returns a non-null object,
     * filled as far as parsing got before any error.
     */
    public ClassSchedule getClassScheduleThemeInfo(String args[]) {
        String dataJson = "";
        ClassSchedule classSchedule = new ClassSchedule();
        // The args become Para1, Para2 and so on, in array order, through getArgsValue.
        String backData = connServer2(LOGIN_URL, SYLLABUSDATABYTHEME, getArgsValue(args), "SyllabusDataByThemeResult");
        if (!TextUtils.isEmpty(backData)) {
            try {
                // A non-empty reply is saved in its still-encrypted form under SCHEDULE_PATH +
                // "themeInfo" before decryption, so the cache holds exactly what the server sent.
                JSONBuild.getInstance().createJSONFile(MXRConstant.SCHEDULE_PATH + "themeInfo", backData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // With no reply, the last saved reply for this view is used instead, so the screen can
            // show stale data offline. If nothing was ever saved, the schedule stays empty.
            backData = JSONParse.getInstance().getStringFromFilePath(MXRConstant.SCHEDULE_PATH + "themeInfo");
        }
        if (!TextUtils.isEmpty(backData)) {
            try {
                // The same decryption applies to fresh and cached data, since both are stored in
                // encrypted form.
                dataJson = Cryption.decryption(backData);
                JSONObject jsonObject = new JSONObject(dataJson);
                classSchedule.setResultCode(jsonObject.getInt("HResult"));
                classSchedule.setErrorMsg(jsonObject.getString("ResultMessage"));
                JSONObject resultData = jsonObject.getJSONObject(RESULT_DATA);
                classSchedule.setThemeName(resultData.getString("ThemeName"));
                classSchedule.setThemeDesc(resultData.getString("ThemeDesc"));
                JSONArray themeContents = resultData.getJSONArray("ThemeContents");
                Table table = new Table();
                List<TableRow> list = new ArrayList<TableRow>();
                // ThemeContents is an array of columns and each column is an array of cells; the
                // loops below turn it into rows. For 3 columns of 4 cells each, the table gets 4
                // rows of 3 cells, and row i takes cell i from every column.
                int count = themeContents.length();
                // The row count comes from the first column. An empty ThemeContents makes this
                // throw, so no table is set, while the name and description already set stay in
                // place.
                int itemsSize = themeContents.getJSONArray(0).length();
                // Every column must have at least as many cells as the first one; a shorter column
                // makes getJSONObject(i) throw and stops the whole table.
                for (int i = 0; i < itemsSize; i++) {
                    TableRow row = new TableRow();
                    TableCell[] tables = new TableCell[count];
                    for (int j = 0; j < tables.length; j++) {
                        tables[j] = new TableCell();
                    }
                    for(int j = 0; j < count; j++) {
                        JSONArray content = themeContents.getJSONArray(j);
                        JSONObject item = content.getJSONObject(i);
                        tables[j].setType(item.getInt("Type"));
                        // A Type 2 cell takes its Content as an array, and only when that array is
                        // non-empty; otherwise the cell keeps just its type.
                        if (item.getInt("Type") == 2) {
                            if (item.getJSONArray("Content").length() > 0) {
                                tables[j].setValue(item.getJSONArray("Content"));
                            }
                        }
                        // A Type 1 cell takes its Content as an object. Cells of any other type
                        // carry only their type.
                        if (item.getInt("Type") == 1) {
                            tables[j].setValue(item.getJSONObject("Content"));
                        }
                    }
                    row.setTableCells(tables);
                    list.add(row);
                }
                table.setTableRowList(list);
                classSchedule.setTable(table);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The schedule is returned even after a parse error, so callers should check its result
        // code and table rather than test for null.
        return classSchedule;
    }

    /**
     * Same flow as getClassScheduleThemeInfo, but for SyllabusDataByField, with its own cache file
     * "feildInfo".
     */
    public ClassSchedule getClassScheduleFeildInfo(String args[]) {
        String dataJson = "";
        ClassSchedule classSchedule = new ClassSchedule();
        String backData = connServer2(LOGIN_URL, SYLLABUSDATABYFIELD, getArgsValue(args), "SyllabusDataByFieldResult");
        if (!TextUtils.isEmpty(backData)) {
            try {
                // A separate cache file per view keeps a field reply from being shown in the theme
                // or week view.
                JSONBuild.getInstance().createJSONFile(MXRConstant.SCHEDULE_PATH + "feildInfo", backData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // As in the theme variant, the cached reply is used only when the network reply is
            // empty.
            backData = JSONParse.getInstance().getStringFromFilePath(MXRConstant.SCHEDULE_PATH + "feildInfo");
        }
        if (!TextUtils.isEmpty(backData)) {
            try {
                dataJson = Cryption.decryption(backData);
                JSONObject jsonObject = new JSONObject(dataJson);
                classSchedule.setResultCode(jsonObject.getInt("HResult"));
                classSchedule.setErrorMsg(jsonObject.getString("ResultMessage"));
                JSONObject resultData = jsonObject.getJSONObject(RESULT_DATA);
                classSchedule.setThemeName(resultData.getString("ThemeName"));
                classSchedule.setThemeDesc(resultData.getString("ThemeDesc"));
                JSONArray themeContents = resultData.getJSONArray("ThemeContents");
                Table table = new Table();
                List<TableRow> list = new ArrayList<TableRow>();
                int count = themeContents.length();
                int itemsSize = themeContents.getJSONArray(0).length();
                for (int i = 0; i < itemsSize; i++) {
                    TableRow row = new TableRow();
                    TableCell[] tables = new TableCell[count];
                    for (int j = 0; j < tables.length; j++) {
                        tables[j] = new TableCell();
                    }
                    for(int j = 0; j < count; j++) {
                        JSONArray content = themeContents.getJSONArray(j);
                        JSONObject item = content.getJSONObject(i);
                        tables[j].setType(item.getInt("Type"));
                        if (item.getInt("Type") == 2) {
                            if (item.getJSONArray("Content").length() > 0) {
                                tables[j].setValue(item.getJSONArray("Content"));
                            }
                        }
                        if (item.getInt("Type") == 1) {
                            tables[j].setValue(item.getJSONObject("Content"));
                        }
                    }
                    row.setTableCells(tables);
                    list.add(row);
                }
                table.setTableRowList(list);
                classSchedule.setTable(table);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return classSchedule;
    }

    /**
     * Loads the per-book (weekly) syllabus. Its reply has BookName, BookGUID, BookDesc and a
     * Contents array in place of the theme fields; the result is cached under "weekInfo".
     */
    public ClassSchedule getClassScheduleWeeKInfo(String args[]) {
        String dataJson = "";
        ClassSchedule classSchedule = new ClassSchedule();
        String backData = connServer2(LOGIN_URL, SYLLABUSDATABYBOOK, getArgsValue(args), "SyllabusDataByBookResult");
        if (!TextUtils.isEmpty(backData)) {
            try {
                // Saves the encrypted reply for offline fallback, as the other two schedule
                // methods do.
                JSONBuild.getInstance().createJSONFile(MXRConstant.SCHEDULE_PATH + "weekInfo", backData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            backData = JSONParse.getInstance().getStringFromFilePath(MXRConstant.SCHEDULE_PATH + "weekInfo");
        }
        if (!TextUtils.isEmpty(backData)) {
            try {
                dataJson = Cryption.decryption(backData);
                JSONObject jsonObject = new JSONObject(dataJson);
                classSchedule.setResultCode(jsonObject.getInt("HResult"));
                classSchedule.setErrorMsg(jsonObject.getString("ResultMessage"));
                JSONObject resultData = jsonObject.getJSONObject(RESULT_DATA);
                classSchedule.setBookName(resultData.getString("BookName"));
                classSchedule.setBookGUID(resultData.getString("BookGUID"));
                classSchedule.setBookDesc(resultData.getString("BookDesc"));
                // Contents has the same column-of-cells layout as ThemeContents and is turned into
                // rows the same way.
                JSONArray themeContents = resultData.getJSONArray("Contents");
                Table table = new Table();
                List<TableRow> list = new ArrayList<TableRow>();
                int count = themeContents.length();
                int itemsSize = themeContents.getJSONArray(0).length();
                for (int i = 0; i < itemsSize; i++) {
                    TableRow row = new TableRow();
                    TableCell[] tables = new TableCell[count];
                    for (int j = 0; j < tables.length; j++) {
                        tables[j] = new TableCell();
                    }
                    for(int j = 0; j < count; j++) {
                        JSONArray content = themeContents.getJSONArray(j);
                        JSONObject item = content.getJSONObject(i);
                        tables[j].setType(item.getInt("Type"));
                        // Unlike the theme and field variants, every cell's Content is read as an
                        // array whatever its Type. A cell whose Content is an object throws here
                        // and ends the table build.
                        if (item.getJSONArray("Content").length() > 0) {
                            tables[j].setValue(item.getJSONArray("Content"));
                        }
                    }
                    row.setTableCells(tables);
                    list.add(row);
                }
                table.setTableRowList(list);
                classSchedule.setTable(table);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return classSchedule;
    }

    //登录时的连接方法
    public User uploadUserLoginInfo(String args[]) {
        // Stays null when no reply arrives or the reply is not valid JSON; otherwise a User is
        // returned even if the reply has no account data.
        User user = null;
        String dataJson = "";
        String backData = "";
        // The args become Para1, Para2 and so on through getArgsValue and go out through
        // connServer2.
        backData = connServer2(LOGIN_URL, USER_LOGIN, getArgsValue(args), "UserLoginResult");
        if (!TextUtils.isEmpty(backData)) {
            try {
                dataJson = Cryption.decryption(backData);
                JSONObject jsonObject = new JSONObject(dataJson);
                user = new User();
                // HResult and ResultMessage are read with opt, so a reply missing them gives a
                // User with 0 and an empty message instead of failing.
                user.setUserBackCode(jsonObject.optInt("HResult"));
                user.setErrorMsg(jsonObject.optString("ResultMessage"));
                // Login data is expected as an array. When ResultData is missing or not an array,
                // the User keeps only the code and message set above, which is how a rejected
                // login comes back.
                JSONArray array = jsonObject.getJSONArray(RESULT_DATA);
                // Only the first account in ResultData is used; any further entries are ignored.
                user.setUserID(array.getJSONObject(0).optInt("AccountID"));
                user.setAccountType(array.getJSONObject(0).optInt("AccountType"));
                user.setName(array.getJSONObject(0).optString("AccountName"));
                user.setAreaID(array.getJSONObject(0).optString("areas"));
                user.setCityID(array.getJSONObject(0).optString("cities"));
                user.setProvinceID(array.getJSONObject(0).optString("provinces"));
                user.setSchoolID(array.getJSONObject(0).optString("SchoolID"));
                user.setClassID(array.getJSONObject(0).optString("ClassID"));
                user.putNewToken(array.getJSONObject(0).optString("newToken"));
                user.putOldToken(array.getJSONObject(0).optString("oldToken"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Callers get null for no usable reply, or a User whose back code tells success from
        // failure.
        return user;
    }

    //查询密码连接方法
    public User findPassword(String[] args) {
        // Returns a User holding only the recovery call's result code and message, or null when
        // there is no reply or it is not valid JSON.
        User user = null;
        String dataJson = "";
        String backData = "";
        backData = connServer2(LOGIN_URL, FIND_PASSWORD, getArgsValue(args), "RetrievePasswordResult");
        if (!TextUtils.isEmpty(backData)) {
            try {
                dataJson = Cryption.decryption(backData);
                JSONObject jsonObject = new JSONObject(dataJson);
                user = new User();
                // getInt and getString are strict here, so a reply missing HResult leaves a User
                // with no code set and skips the message too.
                user.setUserBackCode(jsonObject.getInt("HResult"));
                user.setErrorMsg(jsonObject.getString("ResultMessage"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return user;
    }

    //获取教案
    public List<TeachingPlan> getTeachingPlan(String[] args) {
        // Null signals no reply; otherwise the list holds every plan parsed before any error.
        List<TeachingPlan> list = null;
        TeachingPlan teachingPlan = null;
        String dataJson = "";
        String backData = "";
        backData = connServer2(LOGIN_URL, TEACHING_PLAN, getArgsValue(args), "TeachingPlanResult");
        if (!TextUtils.isEmpty(backData)) {
            try {
                dataJson = Cryption.decryption(backData);
                if (dataJson != null) {
                    // The list is created before the JSON is parsed, so a malformed reply returns
                    // an empty list, not null.
                    list = new ArrayList<TeachingPlan>();
                    JSONObject jsonObject = new JSONObject(dataJson);
                    // Each ResultData entry must have PlanName, PlanPath and an integer
                    // PlanFileType; the first entry without them ends the loop and keeps the plans
                    // already added.
                    JSONArray resultData = jsonObject.getJSONArray(RESULT_DATA);
                    for (int i = 0; i < resultData.length(); i++) {
                        teachingPlan = new TeachingPlan();
                        JSONObject object = (JSONObject) resultData.get(i);
                        teachingPlan.setPlanName(object.getString("PlanName"));
                        teachingPlan.setPlanPath(object.getString("PlanPath"));
                        teachingPlan.setPlanType(object.getInt("PlanFileType"));
                        list.add(teachingPlan);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Creates the FinalHttp client on first use and returns the same client afterwards. The check
     * is not locked, unlike getInstance.
     */
    public FinalHttp getFinalHttp() {
        if (mFinalHttp == null) {
            mFinalHttp = new FinalHttp();
        }
        return mFinalHttp;
    }

    /**
     * Fetches messages with two string arguments sent as Para1 and Para2. It returns null on no
     * reply, and otherwise the list as far as parsing got.
     */
    public List<Message> getMessages(String args0, String args1) {

        // Goes through the para-only connServer overload.
        String backData = connServer(LOGIN_URL, GET_MESSAGES, getArgsValue(new String[]{args0, args1}), "GetMessagesResult");
        if (!TextUtils.isEmpty(backData)) {
            // All eight fields of each message are required; a missing one throws and leaves the
            // earlier messages in the list.
            List<Message> messageList = new ArrayList<Message>();
            try {
                backData = Cryption.decryption(backData);
                JSONObject jsonObject = new JSONObject(backData);
                JSONArray resultData = jsonObject.getJSONArray(RESULT_DATA);
                for (int i = 0; i < resultData.length(); i++) {
                    Message message = new Message();
                    JSONObject messageObject = resultData.getJSONObject(i);
                    message.setMessageID(messageObject.getString("MessageID"));
                    message.setMessageTitle(messageObject.getString("MessageTitle"));
                    message.setMessageUrl(messageObject.getString("MessageUrl"));
                    message.setIsimportant(messageObject.getInt("IsImportant"));
                    message.setMessageThumbImg(messageObject.getString("MessageThumbImg"));
                    message.setCreateDate(messageObject.getString("CreateDate"));
                    message.setCreaterName(messageObject.getString("CreaterName"));
                    message.setCreaterType(messageObject.getString("CreaterType"));
                    messageList.add(message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return messageList;
        }
        return null;
    }


    /**
     * Fetches the user's own messages, each with a list of students whose parents have not read
     * it, and the phone numbers of those parents.
     */
    public List<MyMessage> getMyMessages(String args0) {

        String backData = connServer(LOGIN_URL, GET_MY_MESSAGES, getArgsValue(new String[]{args0}), "GetMyMessagesResult");
        if (!TextUtils.isEmpty(backData)) {
            List<MyMessage> messageList = new ArrayList<MyMessage>();
            try {
                backData = Cryption.decryption(backData);
                JSONObject jsonObject = new JSONObject(backData);
                JSONArray resultData = jsonObject.getJSONArray(RESULT_DATA);
                for (int i = 0; i < resultData.length(); i++) {
                    MyMessage myMsg = new MyMessage();
                    JSONObject object = resultData.getJSONObject(i);
                    myMsg.setMyMessageID(object.getString("MessageID"));
                    myMsg.setMyMessageUrl(object.getString("MessageUrl"));
                    myMsg.setMyMessageTitle(object.getString("MessageTitle"));
                    myMsg.setMyUp(object.getString("Up"));
                    myMsg.setMyDown(object.getString("Down"));
                    myMsg.setMessageThumbImg(object.getString("MessageThumbImg"));
                    myMsg.setMyIsimportant(String.valueOf(object.getInt("IsImportant")));
                    myMsg.setMyNeedFeedBack(String.valueOf(object.getInt("NeedFeedBack")));
                    myMsg.setMyCreateTime(object.getString("CreateTime"));
                    // UnReadList holds one entry per student, and each entry nests that student's
                    // parents in ParentList.
                    JSONArray unreadList = object.getJSONArray("UnReadList");
                    List<UnreadParents> unreadParentsList = new ArrayList<UnreadParents>();
                    // The unread count is the number of student entries, not parents: two students
                    // with three parents between them give 2.
                    myMsg.setUnreadNum(unreadList.length());
                    for (int j = 0; j < unreadList.length(); j++) {
                        JSONObject sonObject = unreadList.getJSONObject(j);
                        String studentName = sonObject.getString("StudentName");
                        // Only ParentPhone is taken from each parent entry.
                        JSONArray parentArray = sonObject.getJSONArray("ParentList");
                        List<ParentDetail> parentDetailsList = new ArrayList<ParentDetail>();
                        for (int k = 0; k < parentArray.length(); k++) {
                            ParentDetail pd = new ParentDetail();
                            pd.setmParentPhone(parentArray.getJSONObject(k).getString("ParentPhone"));
                            parentDetailsList.add(pd);
                        }
                        // Each student name is paired with its parents' details in the order the
                        // reply lists them.
                        unreadParentsList.add(new UnreadParents(studentName, parentDetailsList));
                    }

                    myMsg.setmUnreadParents(unreadParentsList);
                    messageList.add(myMsg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return messageList;
        }
        return null;
    }

    /**
     * Lists the template groups, one TemplateList per ResultData entry with its BookID and
     * BookName. Null means no reply.
     */
    public List<TemplateList> getTemplateList(String args0) {

        String backData = connServer(LOGIN_URL, GET_TEMPLATE_LIST, getArgsValue(new String[]{args0}), "GetTemplateListResult");
        if (!TextUtils.isEmpty(backData)) {
            List<TemplateList> tmpLists = new ArrayList<TemplateList>();
            try {
                backData = Cryption.decryption(backData);
                JSONObject jsonObject = new JSONObject(backData);
                JSONArray resultData = jsonObject.getJSONArray(RESULT_DATA);
                for (int i = 0; i < resultData.length(); i++) {
                    TemplateList tempList = new TemplateList();
                    JSONObject tData = resultData.getJSONObject(i);
                    tempList.setBookID(tData.getInt("BookID"));
                    tempList.setBookName(tData.getString("BookName"));
                    tmpLists.add(tempList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return tmpLists;
        }
        return null;
    }

    /**
     * Makes the same GetTemplateList call as getTemplateList but keeps each entry's nested
     * TmpList, so for one reply, outer index i matches ResultData entry i. It never returns null.
     */
    public List<List<Tem>> getTemplateListSon(String args0) {
        List<List<Tem>> _tlss = new ArrayList<List<Tem>>();

        // The request is identical to getTemplateList's, so the server sends the same shape of
        // reply.
        String backData = connServer(LOGIN_URL, GET_TEMPLATE_LIST, getArgsValue(new String[]{args0}), "GetTemplateListResult");
        if (!TextUtils.isEmpty(backData)) {
            try {
                backData = Cryption.decryption(backData);
                JSONObject jsonObject = new JSONObject(backData);
                JSONArray resultData = jsonObject.getJSONArray(RESULT_DATA);
                for (int i = 0; i < resultData.length(); i++) {
                    // Every ResultData entry must contain a TmpList array; an entry without one
                    // throws and stops the outer loop.
                    JSONArray tlArray = resultData.getJSONObject(i).getJSONArray(TMP_LIST);
                    List<Tem> _tls = new ArrayList<Tem>();
                    for (int j = 0; j < tlArray.length(); j++) {
                        Tem _tl = new Tem();
                        JSONObject tem = tlArray.getJSONObject(j);
                        _tl.setTmpID(tem.getInt("TemplateID"));
                        _tl.setTmpTitle(tem.getString("TemplateTitle"));
                        _tl.setTmpNotice(tem.getString("TemplateNotice"));
                        _tls.add(_tl);
                    }
                    _tlss.add(_tls);
                }
                // On success the full list returns here; after a parse error the bottom return
                // hands back the groups finished before the error.
                return _tlss;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // An empty list stands for no reply and for a reply that failed to parse before the first
        // group.
        return _tlss;
    }

    /**
     * Fetches one template's content for a user and returns one Tem per ContentList entry, or an
     * empty list on no reply or a parse error.
     */
    public List<Tem> getTemsContent(String tmpID, String userID) {
        List<Tem> tems = new ArrayList<Tem>();

        String backData = connServer(LOGIN_URL, GET_TEMPLATE_CONTENT, getArgsValue(new String[]{tmpID, userID}), "GetTemplateContentResult");
        if (!TextUtils.isEmpty(backData)) {
            try {
                backData = Cryption.decryption(backData);
                JSONObject jsonObject = new JSONObject(backData);
                JSONObject resultData = jsonObject.getJSONObject(RESULT_DATA);
                // The template title appears once in the reply and is copied into every Tem built
                // below.
                String tmpTilte = resultData.getString("TmpTitle");
                JSONArray tmpArray = resultData.getJSONArray("ContentList");
                for (int k = 0; k < tmpArray.length(); k++) {
                    Tem _tem = new Tem();
                    JSONObject cReusultData = tmpArray.getJSONObject(k);
                    _tem.setTmpTitle(tmpTilte);
                    _tem.setTmpType(cReusultData.getInt("Type"));
                    _tem.setTmpContent(cReusultData.getString("Content"));
                    tems.add(_tem);
                }
                return tems;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return tems;
    }

    /**
     * Lists contacts as Student objects. It flattens the ParentList of every ResultData entry into
     * one list, mapping ParentID and ParentName to the student ID and name.
     */
    public List<Student> getStudentList(String userId) {
        // Uses the versioned connServer overload with version 2, the same call getTeacherList
        // makes.
        String backData = connServer(LOGIN_URL, GET_CONTACTER_LIST, 2, getArgsValue(new String[] { userId }),"GetContacterListResult");
        List<Student> studentList = null;
        if (!TextUtils.isEmpty(backData)) {
            studentList = new ArrayList<Student>();
            try {
                backData = Cryption.decryption(backData);
                JSONObject jsonObject = new JSONObject(backData);
                JSONArray arrayData = jsonObject.getJSONArray(RESULT_DATA);
                for (int i = 0; i < arrayData.length(); i++) {
                    // ParentList is required, so an entry without it throws and returns only the
                    // contacts gathered so far.
                    JSONArray parentList = arrayData.getJSONObject(i).getJSONArray("ParentList");
                    for (int j = 0; j < parentList.length(); j++) {
                        Student student = new Student();
                        JSONObject object = parentList.getJSONObject(j);
                        // Parent IDs and names fill the Student fields, so each item in the list
                        // is a parent entry from the reply.
                        student.setStudentID(object.getString("ParentID"));
                        student.setStudentName(object.getString("ParentName"));
                        studentList.add(student);
                    }
                }
                return studentList;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return studentList;
    }

    /**
     * Same call and reply as getStudentList, but collects the TeacherList of each ResultData
     * entry.
     */
    public List<Teacher> getTeacherList(String userId) {
        String backData = connServer(LOGIN_URL, GET_CONTACTER_LIST, 2, getArgsValue(new String[] { userId }),"GetContacterListResult");
        List<Teacher> teacherList = null;
        if (!TextUtils.isEmpty(backData)) {
            teacherList = new ArrayList<Teacher>();
            try {
                backData = Cryption.decryption(backData);
                JSONObject jsonObject = new JSONObject(backData);
                JSONArray arrayData = jsonObject.getJSONArray(RESULT_DATA);
                for (int i = 0; i < arrayData.length(); i++) {
                    // Unlike getStudentList, entries without a TeacherList are skipped instead of
                    // ending the loop.
                    JSONArray teacherArray = arrayData.getJSONObject(i).optJSONArray("TeacherList");
                    if (teacherArray == null) {
                        continue;
                    }
                    for (int j = 0; j < teacherArray.length(); j++) {
                        Teacher teacher = new Teacher();
                        JSONObject object = teacherArray.getJSONObject(j);
                        teacher.setTeacherID(object.getString("TeacherID"));
                        teacher.setTeacherName(object.getString("TeacherName"));
                        teacherList.add(teacher);
                    }
                }
                return teacherList;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return teacherList;
    }

    /**
     * Sends a message and returns true only when the decrypted reply's HResult is 0. Any missing
     * reply, decryption failure or parse failure returns false.
     */
    public boolean sendMessage(String args0, String args1, String args2, String args3, String args4, String args5, String args6, String args7, String args8, List<String> receiverIDList) {
        String teachIDStr = "";
        // Receiver entries are only added when the list is non-empty; otherwise teachIDStr stays
        // empty.
        if (receiverIDList != null && receiverIDList.size() != 0) {
            teachIDStr = getSonValue2(receiverIDList);
        }
        // The seventh element joins one object made from args6 and args7 with one object per
        // receiver, and getMsgSentValue wraps it in brackets. With args6 "1", args7 "u9" and
        // receivers ["t3"], Para7 becomes [{"Para1":"1","Para2":"u9"},{"Para1":"2","Para2":"t3"}].
        String backData = connServer(SEND_MSG_URL, SEND_MESSAGES, 2, getMsgSentValue(new String[]{args0, args1, args2, args3, args4, args5, getSonValue(new String[]{args6, args7}) + teachIDStr}), "SendMessageResult");
        boolean flag = false;
        if (!TextUtils.isEmpty(backData)) {
            try {
                backData = Cryption.decryption(backData);
                JSONObject jsonObject = new JSONObject(backData);
                // getInt throws when HResult is missing; the catch-all below turns that into
                // false.
                int resultCode = jsonObject.getInt("HResult");
                if (0 == resultCode) {
                    flag = true;
                }
                return flag;
            } catch (Exception e) {
                return flag;
            }
        }
        return flag;
    }

    /**
     * Same as the int overload except that the version is encrypted exactly as given.
     */
    public String getFinalUrl(String baseUrl, String version, String info, String type) {
        StringBuffer buffer = new StringBuffer(baseUrl);
        buffer.append("$");
        buffer.append(Base64.encode(Cryption.encryption(version, true)));
        buffer.append("$");
        buffer.append(Base64.encode(Cryption.encryption(info, true)));
        buffer.append("$");
        buffer.append(Base64.encode(Cryption.encryption(type, true)));
        return buffer.toString();
    }

    /**
     * JSONObject.quote wraps the value in quotes and escapes it. A null value goes through
     * String.valueOf first and becomes the quoted text "null", not a JSON null.
     */
    private static String quoteValue(String value) {
        return JSONObject.quote(String.valueOf(value));
    }

    /**
     * Builds the same numbered Para object as getArgsValue but returns plain JSON, neither
     * encrypted nor encoded, so sendMessage can nest it inside a larger para.
     */
    private String getSonValue(String[] args) {
        StringBuffer buffer = new StringBuffer("{");
        for (int i = 1; i < args.length + 1; i++) {
            buffer.append("\"Para");
            buffer.append(Integer.toString(i));
            buffer.append("\"");
            buffer.append(":");
            buffer.append(quoteValue(args[i - 1]));
            buffer.append(",");
        }
        // As in getArgsValue, the last comma becomes the closing brace.
        buffer.setCharAt(buffer.length() - 1, '}');
        return buffer.toString();
    }

    /**
     * Builds one object per receiver, each starting with a comma, so the result can be appended
     * straight after another object. Two IDs "a" and "b" give
     * ,{"Para1":"2","Para2":"a"},{"Para1":"2","Para2":"b"}.
     */
    private String getSonValue2(List<String> receiverIDList) {
        // The leading comma assumes something is always placed before this text; sendMessage puts
        // the getSonValue object there.
        StringBuffer buffer = new StringBuffer(",");
        buffer.append("{");
        for (int i = 0; i < receiverIDList.size(); i++) {
            // Each receiver after the first starts a new object; the first one uses the brace
            // already appended above.
            if (i > 0) {
                buffer.append(",");
                buffer.append("{");
            }
            buffer.append("\"Para1");
            buffer.append("\"");
            buffer.append(":");
            buffer.append("\"");
            // Every receiver object carries the fixed Para1 value "2", while the sender object
            // from getSonValue takes its Para1 from args6.
            buffer.append(2);
            buffer.append("\"");
            buffer.append(",");
            buffer.append("\"Para2");
            buffer.append("\"");
            buffer.append(":");
            // Only the receiver ID is quoted; the surrounding structure is written by hand.
            buffer.append(quoteValue(receiverIDList.get(i)));
            buffer.append("}");
        }
        return buffer.toString();
    }

    /**
     * Builds the numbered Para object for sendMessage, then encrypts it and Base64-encodes it.
     * Positions 7 and 8 are written as raw JSON arrays instead of quoted strings.
     */
    private String getMsgSentValue(final String[] args) {
        StringBuffer buffer = new StringBuffer("{");
        for (int i = 1; i < args.length + 1; i++) {
            // For the seven-element array built in sendMessage, only Para7 takes the array branch.
            // Its value must already be valid JSON object text, since it is inserted unescaped.
            if (i != 7 && i != 8) {
                buffer.append("\"Para");
                buffer.append(Integer.toString(i));
                buffer.append("\"");
                buffer.append(":");
                buffer.append(quoteValue(args[i - 1]));
                buffer.append(",");
            } else {
                buffer.append("\"Para");
                buffer.append(Integer.toString(i));
                buffer.append("\"");
                buffer.append(":");
                buffer.append("[");
                // The element is inserted as is, so the commas and braces from getSonValue and
                // getSonValue2 become the items of the array.
                buffer.append(args[i - 1]);
                buffer.append("]");
                buffer.append(",");
            }

        }
        buffer.setCharAt(buffer.length() - 1, '}');
        // Unlike getArgsValue, line breaks from the Base64 encoder are not removed here.
        return Base64.encode(Cryption.encryption(buffer.toString(), true));
    }
}
