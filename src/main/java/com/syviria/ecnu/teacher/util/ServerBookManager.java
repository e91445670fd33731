/*
 * Looks up books by barcode: the barcode goes out through ConnectServer's SearchBook call, the
 * reply is decrypted with Cryption, and its JSON is turned into Book objects. The result code and
 * list are passed to the listener on the calling thread once the server call has returned.
 */
package com.syviria.ecnu.teacher.util;

import android.text.TextUtils;

import com.syviria.ecnu.teacher.model.Book;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerBookManager {
    public interface ISearchBookListener {
        public void onComplete(int result, List<Book> books);
    }

    public static ServerBookManager mBookManager = null;
    /**
     * Lazily created, checking twice around a lock on ConnectServer.class so concurrent first
     * calls build only one instance.
     */
    public static ServerBookManager getInstance() {
        if (mBookManager == null) {
            synchronized (ConnectServer.class) {
                if (mBookManager == null) {
                    mBookManager = new ServerBookManager();
                }
            }
        }
        return mBookManager;
    }

    public void searchBookByBarcode(String barcode, ISearchBookListener iSearchBookListener) {
        String args = ConnectServer.getInstance().getArgsValue(new String[] { barcode });
        String jsonString = ConnectServer.getInstance().pubConnServer("SearchBook", args);
        int result = 0;
        List<Book> bookList = null;
        // An empty reply leaves result 0 and the list null; when a reply is present, the list is
        // created before parsing, so a later parse failure still hands over an empty or partly
        // filled list.
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                bookList = new ArrayList<>();
                jsonString = Cryption.decryption(jsonString);
                JSONObject jObj = new JSONObject(jsonString);
                if (jObj != null) {
                    // HResult is read before ResultData, so a reply without ResultData still
                    // reports its code with an empty list.
                    result = jObj.getInt("HResult");
                    JSONArray books = jObj.getJSONArray("ResultData");
                    if (books != null) {
                        for (int i = 0; i < books.length(); i++) {
                            Book bookData = new Book();
                            // An entry missing any of the read fields is skipped without ending
                            // the loop.
                            try {
                                JSONObject bookJSON = books.getJSONObject(i);
                                bookData.setBookID(bookJSON.getString("BookID"));
                                bookData.setGUID(bookJSON.getString("BookGUID"));
                                bookData.setBookName(bookJSON.getString("BookName"));
                                bookData.setTotalSize(Long.parseLong(bookJSON.getString("TotalSize")));
                                bookData.setCoverImagePath(bookJSON.getString("BookCover"));
                                bookList.add(bookData);
                            } catch (JSONException e) {

                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        iSearchBookListener.onComplete(result, bookList);
    }
}
