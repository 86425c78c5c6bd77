/*
 * Lets the user replace the image of one of five documents and upload it. Index i means the same
 * document in docList, rows, ivDocs, docFields and the cases of saveDocument, so all five must
 * keep one order. A tap stores the row in the static selectedPos. changeImageClick starts the
 * camera or gallery from the hosting activity, and onActivityResult sends either image to
 * Crop_Activity. The crop result starts updateDocumentRequest, which posts the file and, on
 * success, writes the returned URL to preferences and the model and reloads that row's image.
 */
package com.brivalin.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brivalin.R;
import com.brivalin.activity.Crop_Activity;
import com.brivalin.activity.EditProfileActivity;
import com.brivalin.common.Constants;
import com.brivalin.common.Preferences;
import com.brivalin.common.Utils;
import com.brivalin.model.DocumentModel;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.mime.HttpMultipartMode;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Shows the user's five documents. A tap selects one; the toolbar icon (through
 * changeImageClick) picks a new image for the selected one from the camera or gallery, which goes
 * through Crop_Activity and is uploaded to update_document.
 */
public class NewDocumentFragment extends Fragment implements View.OnClickListener {

    /**
     * The three request codes are distinct so onActivityResult can tell which step of camera or
     * gallery, then crop, has returned.
     */
    private static final int PICK_IMAGE_CAMERA = 111;
    private static final int PICK_IMAGE_GALLERY = 222;
    private static final int CROP_IMAGE = 525;

    // The upload field of each document, in screen order.
    private static final String[] docFields = {"pco_license", "mot", "insurance", "pco_vehicle_license", "car_log_book"};

    /**
     * Static because MainActivity starts the pick from a new instance of this fragment, while the
     * result arrives at the shown one.
     */
    private static int selectedPos = 0;
    /**
     * Static for the same reason as selectedPos: the camera is started by one instance and its
     * result is read by another. It is null if no camera capture was started, and then an empty
     * string is sent to the cropper.
     */
    private static Uri fileUri;

    /**
     * May be set by the constructor, but onCreateView always replaces it with getActivity(); used
     * for Glide, colours and the progress dialog.
     */
    private Activity activity;
    private ArrayList<DocumentModel> docList;
    /**
     * Both arrays are sized five, matching docList and docFields.
     */
    private View[] rows = new View[5];
    private ImageView[] ivDocs = new ImageView[5];
    /**
     * Set from the crop result and read on the background thread by updateDocumentRequest.
     */
    private File fileDoc = null;
    /**
     * A copy of selectedPos taken when the crop returns, so tapping another row during the upload
     * does not change which field is sent or which row is updated.
     */
    private int uploadPos = 0;

    /**
     * The framework recreates fragments through this public no-argument constructor.
     */
    public NewDocumentFragment() {
    }

    public NewDocumentFragment(Activity activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_new_document, container, false);
        activity = getActivity();

        docList = new ArrayList<>();
        // The order here must match docFields, rowIds and saveDocument; each entry starts from the
        // URL stored in preferences.
        docList.add(new DocumentModel(Preferences.getPrefDocPcoLic(), Constants.document_pco_licence, false));
        docList.add(new DocumentModel(Preferences.getPrefDocMot(), Constants.document_mot, false));
        docList.add(new DocumentModel(Preferences.getPrefDocIns(), Constants.document_insurance, false));
        docList.add(new DocumentModel(Preferences.getPrefDocPcoVehLic(), Constants.document_pco_veh_lic, false));
        docList.add(new DocumentModel(Preferences.getPrefDocCarLogBook(), Constants.document_car_log_book, false));

        // Row views in the same index order as docList.
        int[] rowIds = {R.id.docPcoLicence, R.id.docMot, R.id.docInsurance, R.id.docPcoVehLic, R.id.docCarLogBook};
        for (int i = 0; i < rowIds.length; i++) {
            rows[i] = v.findViewById(rowIds[i]);
            // Each row holds its own ivDoc and tvDocName, so they are looked up inside the row,
            // not in the whole layout.
            ivDocs[i] = (ImageView) rows[i].findViewById(R.id.ivDoc);
            ((TextView) rows[i].findViewById(R.id.tvDocName)).setText(docList.get(i).getName());
            rows[i].setOnClickListener(this);
            loadImage(i);
        }
        // Highlights the static selectedPos, which can still hold a choice made in an earlier
        // instance.
        showSelection();
        return v;
    }

    private void loadImage(int pos) {
        try {
            // DiskCacheStrategy.ALL caches both the downloaded and the resized image; load errors
            // are only logged.
            Glide.with(activity).load(docList.get(pos).getImage())
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(ivDocs[pos]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showSelection() {
        // Walks docList.size() entries, so rows must hold a view for each of them, which
        // onCreateView ensures.
        for (int i = 0; i < docList.size(); i++) {
            if (i == selectedPos) {
                rows[i].setBackgroundColor(ContextCompat.getColor(activity, R.color.colorPrimary));
            } else {
                rows[i].setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Compares view identity; at most one row can match.
        for (int i = 0; i < rows.length; i++) {
            if (v == rows[i]) {
                selectedPos = i;
                showSelection();
            }
        }
    }

    /**
     * Opens the camera / gallery chooser. The result comes back through the activity's
     * onActivityResult, which MainActivity hands to the shown fragment.
     */
    public void changeImageClick(final Activity activity) {
        final Dialog dialog = new Dialog(activity);
        // The three listeners handle, in order, the camera choice, the gallery choice and cancel.
        Utils.createImageChooser(activity, dialog, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                try {
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The returned Uri is where the camera writes the photo. It is kept so the
                    // result handler can pass it on, because the result intent may carry no image.
                    fileUri = EditProfileActivity.dispatchTakePictureIntent(activity, takePictureIntent);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                    // Started from the activity, so the request code reaches the activity
                    // unchanged and MainActivity can forward it.
                    activity.startActivityForResult(takePictureIntent, PICK_IMAGE_CAMERA);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                try {
                    Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    activity.startActivityForResult(i, PICK_IMAGE_GALLERY);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera, gallery or crop ends the flow with nothing uploaded.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == PICK_IMAGE_CAMERA) {
            try {
                Intent i = new Intent(getActivity(), Crop_Activity.class);
                i.putExtra("fileUri", fileUri == null ? "" : fileUri.toString());
                // Width and height are sent as strings.
                i.putExtra("width", "1600");
                i.putExtra("height", "1600");
                // The photo path and file name are read from Utils' static fields.
                i.putExtra("imgStrPath", Utils.mCurrentPhotoPath);
                i.putExtra("fileName", Utils.fileName);
                // The crop result returns through the same route with CROP_IMAGE.
                getActivity().startActivityForResult(i, CROP_IMAGE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == PICK_IMAGE_GALLERY) {
            pickImageFromGallery(data.getData());
        } else if (requestCode == CROP_IMAGE) {
            try {
                // Crop_Activity reports the cropped file's path in myFileName. If it is absent,
                // new File(null) throws, the error is caught and nothing is uploaded.
                Log.e("!_!525 Data Crop ?>>", "" + data.getStringExtra("myFileName"));
                fileDoc = new File(data.getStringExtra("myFileName"));
                // Snapshot of the selection before the upload starts.
                uploadPos = selectedPos;
                new updateDocumentRequest().execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void pickImageFromGallery(Uri selectedImage) {
        // Stays null when the query fails, returns no row or has no DATA value; the cropper then
        // gets a null picturePath.
        String picturePath = null;
        try {
            // A file path when the media store has one; Crop_Activity falls back to the Uri.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    picturePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                }
                // Closed in the same branch that opened it, after the single read.
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Intent i = new Intent(getActivity(), Crop_Activity.class);
            // For a gallery image both the Uri and imgStrPath carry the content Uri, and fileName
            // is empty.
            i.putExtra("fileUri", selectedImage.toString());
            i.putExtra("width", "1600");
            i.putExtra("height", "1600");
            i.putExtra("imgStrPath", selectedImage.toString());
            i.putExtra("fileName", "");
            i.putExtra("picturePath", picturePath);
            getActivity().startActivityForResult(i, CROP_IMAGE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the row index to its preference setter; an index outside 0–4 stores nothing.
     */
    private void saveDocument(int pos, String url) {
        switch (pos) {
            case 0:
                Preferences.setPrefDocPcoLic(url);
                break;
            case 1:
                Preferences.setPrefDocMot(url);
                break;
            case 2:
                Preferences.setPrefDocIns(url);
                break;
            case 3:
                Preferences.setPrefDocPcoVehLic(url);
                break;
            case 4:
                Preferences.setPrefDocCarLogBook(url);
                break;
        }
    }

    /**
     * Posts the cropped image as the selected document's field and shows the stored one.
     */
    private class updateDocumentRequest extends AsyncTask<Void, String, String> {
        @Override
        protected void onPreExecute() {
            // Dismissed in onPostExecute on both the success and the exception path.
            Utils.Pdialog(activity);
        }

        @Override
        protected String doInBackground(Void... params) {
            // Stays empty if the request fails; the JSON parse then throws, so no row changes and
            // no snackbar appears.
            String result = "";
            try {
                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(Constants.MAIN_URL + Constants.UPDATE_DOCUMENT);
                // Each request carries the server key and the user's token as headers.
                post.setHeader("key", Constants.Server_key);
                post.setHeader("token", Preferences.getPrefToken());
                MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
                entityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                entityBuilder.addTextBody("user_master_id", Preferences.getPREF_User_Id());
                // The file goes under the selected document's field name; for example, uploadPos 2
                // sends it as "insurance".
                entityBuilder.addBinaryBody(docFields[uploadPos], fileDoc);

                HttpEntity entity = entityBuilder.build();
                post.setEntity(entity);
                HttpResponse response = client.execute(post);
                HttpEntity httpEntity = response.getEntity();
                // The body is read as text whatever the HTTP status is.
                result = EntityUtils.toString(httpEntity);

                Utils.printLog("!_@@_UpdateDocument>--result-->\n", result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject jsonObj = new JSONObject(result);
                // A missing ResponseMsg throws here, so nothing is updated and only the dialog is
                // dismissed.
                String resMsg = jsonObj.getString("ResponseMsg");
                // Success needs ResponseCode "1" and a data object; otherwise only the message is
                // shown.
                if (jsonObj.getString("ResponseCode").equals("1") && jsonObj.has("data")) {
                    JSONObject dataObj = jsonObj.getJSONObject("data");
                    // The server's relative path for the same field is prefixed with IMAGE_URL;
                    // for example, uploadPos 1 with data {"mot":"a.jpg"} gives IMAGE_URL +
                    // "a.jpg". optString yields "" when the field is absent.
                    String url = Constants.IMAGE_URL + dataObj.optString(docFields[uploadPos]);
                    // The new URL is persisted first, then the model is updated and the row is
                    // reloaded, so the next onCreateView shows it too.
                    saveDocument(uploadPos, url);
                    docList.get(uploadPos).setImage(url);
                    loadImage(uploadPos);
                }
                // Shown for both success and failure responses.
                Utils.ShowSnackBar(activity, resMsg);
                Utils.Pdialog_dismiss();
            } catch (Exception e) {
                e.printStackTrace();
                Utils.Pdialog_dismiss();
            }
            super.onPostExecute(result);
        }
    }
}
