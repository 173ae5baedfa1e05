/*
 * Runs the first step of an enterprise verification form: the user enters contact, company and
 * legal-person details, picks an address, and supplies three photos (a business license and both
 * sides of an ID card), then submits them and moves on to EnterpriseTwoActivity. loadPersonInfo
 * prefills the form from the server. Text-field validity changes, setAddressAndRefresh, the
 * prefill and each successful upload re-run isFormComplete and updateNextButton, so the Next
 * button tracks whether all nine values are present. Tapping a photo slot records it in
 * currentImageSource and opens the picker. The camera or album result comes back through
 * onActivityResult to a worker thread that compresses, rotates, caches and Base64-encodes the
 * bitmap, and uploadCallback then stores the returned URL for the recorded slot. Submission checks
 * formats again before posting.
 */
package com.brilador.app.account.authentication;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.brilador.app.BaseAppication;
import com.brilador.app.R;
import com.brilador.app.View.ClearEditText;
import com.brilador.app.View.CommonScrollView;
import com.brilador.app.api.ApiClient;
import com.brilador.app.api.ResponseHandler;
import com.brilador.app.account.PJHLoginActivity;
import com.brilador.app.account.authentication.address.view.AddressDataLoader;
import com.brilador.app.account.authentication.address.view.AddressPopupWindow;
import com.brilador.app.account.authentication.bean.AthuationNextBean;
import com.brilador.app.account.authentication.bean.UpLoadImageBean;
import com.brilador.app.account.bean.PersonCenterVO;
import com.brilador.app.account.form.LengthLimitWatcher;
import com.brilador.app.account.form.ValidityListener;
import com.brilador.app.common.BaseActivity;
import com.brilador.app.dialog.MyDialog;
import com.brilador.app.dialog.MessageDialog;
import com.brilador.app.errors.ErrorMessages;
import com.brilador.app.utils.ApiConfig;
import com.brilador.app.utils.AppPreferences;
import com.brilador.app.utils.DialogHelper;
import com.brilador.app.utils.HeaderImageLoader;
import com.brilador.app.utils.IdCardValidator;
import com.brilador.app.utils.NetworkUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click and touch listener for most form views and for the picker dialog's options, so
 * nearly every tap lands in onClick or onTouch, and both first hide the custom keyboard.
 */
public class EnterpriseOneActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener{

    private RelativeLayout  addressLayout;
    private ClearEditText contactNameEdit;
    private ClearEditText enterpriseNameEdit;
    private ClearEditText businessLicenseEdit;
    private ClearEditText legalPersonNameEdit;
    private ClearEditText idCardEdit;
    private static FrameLayout contentFrame;
    private KeyboardController keyboardHelper;             // 自定义键盘辅助类
    private static CommonScrollView scrollContent;

    private TextView addressText;
    private Button nextButton;

    public final static int REQUEST_CODE_TAKE_PHOTO = 0x00000001;
    public final static int REQUEST_CODE_PICK_IMAGE = 0x00000002;
    public final static String PHOTO_PATH_KEY = "photo_path";
    private static final int REQUEST_CODE_CAMERA = 1;
    private static final int REQUEST_CODE_ALBUM = 2;
    private static final int REQUEST_CODE_CROP = 3;
    private static final String IMAGE_MIME_TYPE = "image/*";
    public static final String TAG = BaseActivity.class.getSimpleName();
    /**
     * Slot codes compared against currentImageSource in uploadCallback; the three values must stay
     * distinct.
     */
    private static int SOURCE_BUSINESS_LICENSE = 0;
    private static int SOURCE_ID_FRONT = 1;
    private static int SOURCE_ID_BACK = 2;
    /**
     * Records which image slot the current photo pick is for. It is set in onClick just before
     * showPhotoPicker and read only when an upload response arrives, so it must not change between
     * a pick and its upload result. Being static, it is shared by every instance of this activity;
     * its start value 0 is the business-license slot.
     */
    private static int currentImageSource = 0;
    private AddressPopupWindow addressPopup;

    /**
     * Receives a processed photo from loadCapturedImage or loadPickedImage: the bitmap to display
     * and the Base64 text of its PNG bytes, passed as imagePath despite the name.
     */
    interface ImageCallback {
        void onImageReady(Bitmap bitmap, String imagePath);
    }

    /**
     * Uploads a processed photo and, on success, attaches it to the slot named by
     * currentImageSource. It is invoked on the worker threads started by the two load methods.
     */
    private ImageCallback uploadCallback = new ImageCallback() {
        @Override
        public void onImageReady(Bitmap bitmap, String imagePath) {
            Map<String, String> map = new HashMap<String, String>();
            // The "photo" value is the Base64 PNG text from encodeBitmapToBase64, not a file path.
            map.put("photo", imagePath);
            String url = ApiConfig.apiBaseUrl;
            ApiClient.uploadImage(EnterpriseOneActivity.this, url, map, new ResponseHandler() {
                @Override
                public void onResponse(String content) {
                    try {
                        // Closes the loading dialog that onActivityResult showed before parsing,
                        // so it closes whatever the response holds.
                        DialogHelper.dismiss();
                        Gson gson = new Gson();
                        UpLoadImageBean result = gson.fromJson(content, UpLoadImageBean.class);
                        if (result != null) {
                            String status = result.getCode();
                            // Only code "0000" with a data block counts as success; any other
                            // outcome leaves the slot's URL, image and the Next button as they
                            // were.
                            if (status != null && "0000".equals(status)) {
                                if (result.getData() != null) {
                                    String photoImgUrl = result.getData().getUrl();
                                    // Example: tapping the ID-card back image sets
                                    // currentImageSource to 2, so the returned URL lands in
                                    // idCardBackUrl and the bitmap in idCardBackImage.
                                    if (currentImageSource == SOURCE_BUSINESS_LICENSE) {
                                        businessLicenseUrl = photoImgUrl;
                                        businessLicenseImage.setImageBitmap(bitmap);
                                    } else if (currentImageSource == SOURCE_ID_FRONT) {
                                        idCardFrontUrl = photoImgUrl;
                                        idCardFrontImage.setImageBitmap(bitmap);
                                    } else if (currentImageSource == SOURCE_ID_BACK) {
                                        idCardBackUrl = photoImgUrl;
                                        idCardBackImage.setImageBitmap(bitmap);
                                    }
                                    // A new URL can be the last missing value, so the Next button
                                    // is re-evaluated here.
                                    updateNextButton(isFormComplete());
                                }
                            }
                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void handleError(Context context, String message) {
                    // Upload failures get only the base ResponseHandler handling.
                    super.handleError(context, message);
                }
            });
        }
    };

    /**
     * Server URLs of the three photos; empty until an upload succeeds or fillFromPersonInfo loads
     * earlier ones. isFormComplete and submitAuthentication need all three.
     */
    private String businessLicenseUrl;
    private String idCardFrontUrl;
    private String idCardBackUrl;

    private ImageView businessLicenseImage;
    private ImageView idCardFrontImage;
    private ImageView idCardBackImage;

    /**
     * Content Uri created by openCamera for the camera to write into and later queried by
     * loadCapturedImage, so it must survive the camera round trip.
     */
    private Uri cameraImageUri;
    private String capturedImagePath;
    private Intent intent;

    private MyDialog loadingDialog;
    /**
     * The current photo-source bottom dialog; replaced on each showPhotoPicker call and dismissed
     * by the cancel option or by onActivityResult.
     */
    private Dialog pickerDialog;
    private TextView cancelIconView;
    private RelativeLayout albumOptionLayout;
    private RelativeLayout cameraOptionLayout;
    private ImageView backButton;

    private String draftRegion;
    private String draftCity;
    private String draftDistrict;
    private String draftNote = "";
    private String draftStreet;
    private String draftPostcode;
    private String draftRemark;
    private String draftLabel = "";
    /**
     * Bank details from the loaded profile. They are not shown on this screen but are forwarded to
     * EnterpriseTwoActivity after a successful submission, and they stay "" until
     * fillFromPersonInfo overwrites them with whatever the profile holds.
     */
    private String bankAccount = "";
    private String openingBank = "";
    private String openingBankNumber = "";


    /**
     * Hands this activity to the application's addActivity, then adjusts the title bar before
     * initViews binds the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterprise_athuation_one_layout);
        BaseAppication application = (BaseAppication) this.getApplication();
        application.addActivity(this);

        // 调整标题栏高度
        adjustTitleBarHeight();
        initViews();
    }

    /**
     * Binds views and listeners, and calls loadPersonInfo last so every view the prefill writes to
     * is bound before the request goes out.
     */
    @Override
    public void initViews() {
        nextButton = (Button) findViewById(R.id.btn_enterprise_athuation_next);
        nextButton.setOnClickListener(this);

        AddressDataLoader.getInstance().setContext(this.getApplicationContext());
        AddressDataLoader.getInstance().loadAsync();

        loadingDialog = new MyDialog(this);

        addressPopup = new AddressPopupWindow(this);


        contactNameEdit = (ClearEditText) findViewById(R.id.edit_contact_name);
        contactNameEdit.setOnTouchListener(this);
        // One listener is shared by all five text fields, so any validity change re-runs
        // isFormComplete over the whole form, not just the field that changed.
        ValidityListener validityListener = new ValidityListener() {
            @Override
            public void onValidityChanged(boolean flag) {
                updateNextButton(isFormComplete());
            }
        };
        // Each field gets a LengthLimitWatcher with its own number (20 here, 255 for the
        // enterprise name, 18 for the ID card) and reports to the shared listener both through the
        // watcher and through setValidityListener.
        contactNameEdit.addTextChangedListener(new LengthLimitWatcher(this, 20, validityListener));
        contactNameEdit.setValidityListener(validityListener);

        scrollContent = (CommonScrollView) findViewById(R.id.scroll_content);
        // Any scroll of the form hides the custom keyboard if it is showing.
        scrollContent.setOnScrollChanged(new CommonScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int diffX, int diffY, int scrollX, int scrollY) {
                if (keyboardHelper != null && keyboardHelper.isShowing()) {
                    keyboardHelper.hide();
                }
            }
        });
        // The surrounding frame also routes touches to onTouch, so tapping blank space hides the
        // custom keyboard.
        contentFrame = (FrameLayout) findViewById(R.id.frame_content);
        contentFrame.setOnTouchListener(this);

        // The address row handles clicks to open the popup and touches to hide the keyboard; its
        // text view also hides the keyboard on touch.
        addressLayout = (RelativeLayout) findViewById(R.id.rv_enterpirse_useraddress);
        addressLayout.setOnClickListener(this);
        addressLayout.setOnTouchListener(this);
        addressText = (TextView) findViewById(R.id.tv_enterpirse_useraddress);
        addressText.setOnTouchListener(this);

        enterpriseNameEdit = (ClearEditText) findViewById(R.id.edit_enterprise_name);
        enterpriseNameEdit.addTextChangedListener(new LengthLimitWatcher(this, 255, validityListener));
        enterpriseNameEdit.setValidityListener(validityListener);
        enterpriseNameEdit.setOnTouchListener(this);

        businessLicenseEdit = (ClearEditText) findViewById(R.id.edit_business_license);
        businessLicenseEdit.addTextChangedListener(new LengthLimitWatcher(this, 20, validityListener));
        businessLicenseEdit.setValidityListener(validityListener);
        businessLicenseEdit.setOnTouchListener(this);

        legalPersonNameEdit = (ClearEditText) findViewById(R.id.edit_legal_person_name);
        legalPersonNameEdit.addTextChangedListener(new LengthLimitWatcher(this, 20, validityListener));
        legalPersonNameEdit.setValidityListener(validityListener);
        legalPersonNameEdit.setOnTouchListener(this);

        idCardEdit = (ClearEditText) findViewById(R.id.edit_legal_person_idcard);
        idCardEdit.addTextChangedListener(new LengthLimitWatcher(this, 18, validityListener));
        idCardEdit.setValidityListener(validityListener);
        // The system keyboard is kept closed for the ID-card field because the custom keyboard
        // view serves it. On API 10 and lower the input type is cleared; on later versions the
        // window hides the soft input and setShowSoftInputOnFocus(false) is called by reflection,
        // with any failure only printed.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            idCardEdit.setInputType(InputType.TYPE_NULL);
        } else {
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            Class<EditText> cls = EditText.class;
            Method setShowSoftInputOnFocus;
            try {
                setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(idCardEdit, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        MyKeyboardView keyboardView = (MyKeyboardView) findViewById(R.id.customKeyboard);
        keyboardHelper = new KeyboardController(this, keyboardView, idCardEdit);
        // This listener replaces the activity's onTouch for the ID-card field, so touching it
        // shows the custom keyboard instead of hiding it; returning false lets the field still
        // take focus and place the cursor.
        idCardEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                keyboardHelper.show();
                return false;
            }
        });


        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);

        businessLicenseImage = (ImageView) findViewById(R.id.img_bussiness_lisence);
        businessLicenseImage.setOnClickListener(this);
        idCardFrontImage = (ImageView) findViewById(R.id.img_person_photos_idcard_pros);
        idCardFrontImage.setOnClickListener(this);
        idCardBackImage = (ImageView) findViewById(R.id.img_person_photos_idcard_cons);
        idCardBackImage.setOnClickListener(this);
        loadPersonInfo();
    }

    /**
     * Back first closes the custom keyboard if it is open and finishes the activity only on a
     * later press.
     */
    @Override
    public void onBackPressed() {
        if (keyboardHelper.isShowing()) {
            keyboardHelper.hide();
        } else {
            this.finish();
        }
    }

    /**
     * Prefills the form only when isReal is 0 or 3; any other value, or a null profile or data
     * block, leaves the form untouched. Only non-empty values overwrite fields, so blanks keep
     * what the user typed. Photo URLs are set directly, so earlier uploads count as present
     * without new ones, and loadPersonInfo refreshes the Next button afterwards.
     */
    public void fillFromPersonInfo(PersonCenterVO person) {
        if (person == null) {
            return;
        }
        PersonCenterVO.DataBean data = person.getData();
        if (data == null) {
            return;
        }

        int isReal = data.getIsReal();
        if (isReal != 0 && isReal != 3) {
            return;
        }

        String userAddress = data.getUserAddress();
        String userName = data.getUserName();
        String enterpriseName = data.getEnterpriseName();
        String businessLicense = data.getBusinessLicense();
        String legalPersonName = data.getLegalPersonName();
        String legalPersonIDCard = data.getLegalPersonIDCard();
        String businessLicense_img = data.getBusinessLicense_img();
        String userIDCardPotosProts = data.getUserIDCardPotosProts();
        String userIDCardPotosCons = data.getUserIDCardPotosCons();
        // The bank values are copied even when empty, since they are only passed on to the next
        // step.
        bankAccount = data.getBankAccout();
        openingBank = data.getOpeningBank();
        openingBankNumber = data.getOpeningBankNumber();
        if (!TextUtils.isEmpty(userName)) {
            contactNameEdit.setText(userName);
            // Focus goes to the contact field only when a name was prefilled.
            contactNameEdit.requestFocus();
        }
        if (!TextUtils.isEmpty(enterpriseName)) {
            enterpriseNameEdit.setText(enterpriseName);
        }
        if (!TextUtils.isEmpty(userAddress)) {
            addressText.setText(userAddress);
            // The darker color marks the address as filled; setAddressAndRefresh uses the same
            // color.
            addressText.setTextColor(Color.parseColor("#3C3C3C"));
        }
        if (!TextUtils.isEmpty(businessLicense)) {
            businessLicenseEdit.setText(businessLicense);
        }
        if (!TextUtils.isEmpty(legalPersonName)) {
            legalPersonNameEdit.setText(legalPersonName);
        }
        if (!TextUtils.isEmpty(legalPersonIDCard)) {
            idCardEdit.setText(legalPersonIDCard);
        }

        if (!TextUtils.isEmpty(businessLicense_img)) {
            businessLicenseUrl = businessLicense_img;
            HeaderImageLoader.loadHeaderImage(this, businessLicense_img, businessLicenseImage);
        }

        if (!TextUtils.isEmpty(userIDCardPotosProts)) {
            idCardFrontUrl = userIDCardPotosProts;
            HeaderImageLoader.loadHeaderImage(this, userIDCardPotosProts, idCardFrontImage);
        }

        if (!TextUtils.isEmpty(userIDCardPotosCons)) {
            idCardBackUrl = userIDCardPotosCons;
            HeaderImageLoader.loadHeaderImage(this, userIDCardPotosCons, idCardBackImage);
        }
    }


    /**
     * On KitKat and later, adds the status-bar height to the title bar's height. The change is
     * posted to the bar's queue because getHeight is 0 before layout; e.g. a 48 px bar with a 24
     * px status bar becomes 72 px. The cast requires the bar's parent to be a LinearLayout.
     */
    public void adjustTitleBarHeight() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.rl_title_bar);
            int statusBarHeight = getStatusBarHeight();
            titleBar.post(new Runnable() {
                @Override
                public void run() {
                    int titleBarHeight = titleBar.getHeight();
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleBar.getLayoutParams();
                    layoutParams.height = titleBarHeight + statusBarHeight;
                    titleBar.setLayoutParams(layoutParams);
                }
            });
        }
    }

    /**
     * Hides the custom keyboard on every click, then dispatches by view id. The three image ids
     * only record the target slot before opening the picker; the picker's camera, album and cancel
     * options come back here too because showPhotoPicker registers this activity on them.
     */
    @Override
    public void onClick(View v) {
        if (keyboardHelper != null) {
            keyboardHelper.hide();
        }
        switch (v.getId()) {
            case R.id.back:
                this.finish();
                break;
            case R.id.img_bussiness_lisence:{
                currentImageSource = SOURCE_BUSINESS_LICENSE;
                showPhotoPicker();
            }
                break;
            case R.id.img_person_photos_idcard_pros:{
                currentImageSource = SOURCE_ID_FRONT;
                showPhotoPicker();
            }
                break;
            case R.id.img_person_photos_idcard_cons:{
                currentImageSource = SOURCE_ID_BACK;
                showPhotoPicker();
            }
                break;
            case R.id.rv_enterpirse_useraddress:
                addressPopup.toggle();
                addressPopup.show(v);
                break;
            case R.id.btn_enterprise_athuation_next:{
                //企业认证下一步
                submitAuthentication();
            }

            break;
            case R.id.icon_photograph_layout: {
                openCamera();
            }
            break;
            case R.id.icon_native_layout: {
                // Without mounted external storage the album is not opened and only a message is
                // shown.
                if (Environment.getExternalStorageState().equals("mounted")) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction("android.intent.action.GET_CONTENT");
                    startActivityForResult(intent, 3);
                } else {
                    showMessage("SD卡不存在！");
                }
            }
            break;
            case R.id.icon_cancel_btn: {
                if (pickerDialog != null) {
                    pickerDialog.dismiss();
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Checks fields in form order and stops at the first failure. Empty contact, enterprise and
     * legal-person names show a message; an empty address, license number or ID number, or a
     * missing photo URL, returns without one. isFormComplete checks those same values for presence
     * before the button is enabled.
     */
    private void submitAuthentication() {
        final String userName = contactNameEdit.getText().toString();
        String userAddress = addressText.getText().toString();
        final String enterpriseName = enterpriseNameEdit.getText().toString();
        String businessLicense = businessLicenseEdit.getText().toString();
        String legalPersonName = legalPersonNameEdit.getText().toString();
        String legalPersonIDCard = idCardEdit.getText().toString();

        if (TextUtils.isEmpty(userName)) {
            MessageDialog.show(this, "联系人姓名不能为空");
            return;
        } else {
            if (!NetworkUtils.isValidName(userName)) {
                MessageDialog.show(this, "联系人姓名格式不正确，请输入您的真实姓名");
                return;
            }
        }

        if (TextUtils.isEmpty(userAddress)) {
            return;
        }

        if (TextUtils.isEmpty(enterpriseName)) {
            MessageDialog.show(this, "企业名称不能为空");
            return;
        } else {
            // Enterprise names must be 6 to 255 characters: a 5-character name fails here even
            // though isFormComplete accepts it.
            if (enterpriseName.length() < 6 || enterpriseName.length() > 255) {
                MessageDialog.show(this, "企业名称格式不正确");
                return;
            }
        }

        if (TextUtils.isEmpty(businessLicense)) {
            return;
        } else {
            // License numbers must be 12 to 20 characters, so an 11-character number is rejected.
            if (businessLicense.length() < 12 || businessLicense.length() > 20) {
                MessageDialog.show(this, "营业执照号格式不正确");
                return;
            }
        }

        if (TextUtils.isEmpty(legalPersonName)) {
            MessageDialog.show(this, "法人姓名不能为空");
            return;
        } else {
            if (!NetworkUtils.isValidName(legalPersonName)) {
                MessageDialog.show(this, "法人姓名格式不正确，请输入法人的真实姓名");
                return;
            }
        }

        if (TextUtils.isEmpty(legalPersonIDCard)) {
            return;
        } else {
            // The ID number must pass both NetworkUtils.isValidIdCard and IdCardValidator.isValid;
            // either failure shows the same message.
            if (!NetworkUtils.isValidIdCard(legalPersonIDCard)) {
                MessageDialog.show(this, "身份证号格式不正确");
                return;
            } else {
                if (!IdCardValidator.isValid(legalPersonIDCard)) {
                    MessageDialog.show(this, "身份证号格式不正确");
                    return;
                }
            }
        }

        if (TextUtils.isEmpty(businessLicenseUrl) || TextUtils.isEmpty(idCardFrontUrl) || TextUtils.isEmpty(idCardBackUrl)) {
            return;
        }

        // The request carries the text values as typed plus the three photo URLs from earlier
        // uploads, not the images themselves.
        Map<String, String> map = new HashMap<String, String>();

        map.put("userName", userName);
        map.put("userAddress", userAddress);
        map.put("enterpriseName", enterpriseName);
        map.put("businessLicense", businessLicense);
        map.put("legalPersonName", legalPersonName);
        map.put("legalPersonIDCard", legalPersonIDCard);
        map.put("businessLicenseURL", businessLicenseUrl);
        map.put("userIDCardPotosProtsURL", idCardFrontUrl);
        map.put("userIDCardPotosConsURL",  idCardBackUrl);

        String url = ApiConfig.apiBaseUrl;
        ApiClient.authEnterprise(this, url, map, new ResponseHandler() {
            @Override
            public void onResponse(String content) {
                Gson gson = new Gson();
                AthuationNextBean result = gson.fromJson(content, AthuationNextBean.class);
                if (result != null) {
                    String status = result.getCode();
                    String msg = result.getMessage();
                    if (status != null && "0000".equals(status)) {
                        Intent intent = new Intent(EnterpriseOneActivity.this, EnterpriseTwoActivity.class);
                        intent.putExtra("enterpriseName", enterpriseName);
                        intent.putExtra("bankAccout", bankAccount);
                        intent.putExtra("openingbank", openingBank);
                        intent.putExtra("openingbankNumber", openingBankNumber);
                        startActivity(intent);
                    } else {
                        showMessage(msg);
                    }
                }
            }
        });
    }

    /**
     * Sets the chosen address, switches it to the filled color and re-evaluates the Next button,
     * since the address view has no text watcher.
     */
    public void setAddressAndRefresh(String address) {
        addressText.setText(address);
        addressText.setTextColor(Color.parseColor("#3C3C3C"));
        updateNextButton(isFormComplete());
    }

    /**
     * Builds a new bottom dialog on each call and keeps it in pickerDialog for later dismissal.
     * Its option views are looked up through the dialog window after show() and wired to this
     * activity, so choices are handled in onClick.
     */
    private void showPhotoPicker() {
        final View pickerView = View.inflate(this, R.layout.personal_set_icon, null);
        pickerDialog = com.brilador.app.dialog.DialogHelper.createBottomDialog(this, pickerView);
        pickerDialog.show();

        cancelIconView = (TextView) pickerDialog.getWindow().findViewById(R.id.icon_cancel_btn);
        albumOptionLayout = (RelativeLayout) pickerDialog.getWindow().findViewById(R.id.icon_native_layout);
        cameraOptionLayout = (RelativeLayout) pickerDialog.getWindow().findViewById(R.id.icon_photograph_layout);

        cancelIconView.setOnClickListener(this);
        albumOptionLayout.setOnClickListener(this);
        cameraOptionLayout.setOnClickListener(this);
    }

    /**
     * Resolves the file path of the camera output at cameraImageUri through MediaStore and decodes
     * it on the calling thread at full size (inSampleSize 1). A new thread then compresses,
     * rotates, caches and encodes it and hands it to callback. Only paths ending in .png, .PNG,
     * .jpg or .JPG are accepted, so "photo.jpeg" goes to showPhotoError.
     */
    public void loadCapturedImage(final ImageCallback callback) {

        String[] filepathColumn = new String[]{MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(cameraImageUri, filepathColumn, null, null, null);
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndexOrThrow(filepathColumn[0]);
            // Only the first row's path is read.
            cursor.moveToFirst();
            capturedImagePath = cursor.getString(columnIndex);
            cursor.close();
        }
        if ((capturedImagePath != null) && (capturedImagePath.endsWith(".png") || capturedImagePath.endsWith(".PNG") ||
                capturedImagePath.endsWith(".jpg") || capturedImagePath.endsWith(".JPG"))) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            final Bitmap source = BitmapFactory.decodeFile(capturedImagePath, options);
            if (source == null) {
                showPhotoError();
                return;
            }

            try {
                Thread thread = new Thread(new Runnable() {
                    public void run() {
                        Bitmap bitmap = NetworkUtils.compressBitmap(source);
                        bitmap = NetworkUtils.rotateBitmap(EnterpriseOneActivity.this, bitmap, cameraImageUri);
                        // 保存到应用自己的缓存目录: the identity photos stay out of shared storage
                        File file = new File(getCacheDir().getPath() + "/pjh/");
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        // The target is the directory path plus a suffix, so it lands beside the
                        // folder rather than inside it: ".../cache/pjh" + "_card_icon" + ".png"
                        // gives ".../cache/pjh_card_icon.png". Each new image overwrites the same
                        // file.
                        String fileName = file.getPath() + "_card_icon" + ".png";
                        FileOutputStream out = null;
                        try {
                            file.createNewFile();
                            out = new FileOutputStream(fileName);
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            if (out != null) {
                                try {
                                    out.flush();
                                    out.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // The upload payload is encoded from the in-memory bitmap, not read back
                        // from the file just written, so a failed file write does not stop it.
                        String imagePath = encodeBitmapToBase64(bitmap);
                        // The callback runs on this worker thread, not the main thread.
                        if (callback != null) {
                            callback.onImageReady(bitmap, imagePath);
                        }

                    }
                });
                thread.start();
            } catch (Exception ex) {
                // Only failures to create or start the thread land here; exceptions inside run()
                // are not caught by this block.
                Log.e("Exception", ex.getMessage(), ex);
            }
        } else {
            showPhotoError();
        }
    }

    /**
     * Tells the user the photo can't be used and closes the loading dialog that onActivityResult
     * showed. Runs on the main thread, so the worker threads may call it.
     */
    private void showPhotoError() {
        runOnUiThread(new Runnable() {
            public void run() {
                DialogHelper.dismiss();
                Toast.makeText(EnterpriseOneActivity.this, "选择图片文件不正确", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Encodes the bitmap as PNG, which is lossless so the quality 100 has no effect, then
     * Base64-encodes it without line breaks. Every 3 bytes become 4 characters, so a 30,000-byte
     * PNG yields 40,000 characters; the result is the upload payload.
     */
    public String encodeBitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] b = byteArrayOutputStream.toByteArray();
        return StringUtils.newString(Base64.encodeBase64(b, false), "UTF-8");
    }

    /**
     * 加载从手机相册传入的图片
     */
    public void loadPickedImage(Intent intent, final ImageCallback callback) {

        // The picked image's Uri comes from the result intent's data; all decoding happens on the
        // new thread.
        Uri uri = intent.getData();
        Log.e("uri", uri.toString());
        ContentResolver cr = this.getContentResolver();

        Thread t = new Thread(new Runnable() {
            public void run() {
                Bitmap bitmap;
                try {
                    // openInputStream throws FileNotFoundException for an unreadable Uri, caught
                    // below, while a stream that is not a decodable image gives a null bitmap;
                    // both paths end in showPhotoError.
                    bitmap = BitmapFactory.decodeStream(cr.openInputStream(uri));
                    if (bitmap == null) {
                        showPhotoError();
                        return;
                    }
                    bitmap  = NetworkUtils.compressBitmap(bitmap);
                    bitmap = NetworkUtils.rotateBitmap(EnterpriseOneActivity.this, bitmap, uri);
                    // 保存到应用自己的缓存目录: the identity photos stay out of shared storage
                    File file = new File(getCacheDir().getPath() + "/pjh/");
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    // Same cache target as in loadCapturedImage, so album and camera photos
                    // overwrite the same file.
                    String fileName = file.getPath() + "_card_icon" + ".png";
                    FileOutputStream out = null;
                    try {
                        file.createNewFile();
                        out = new FileOutputStream(fileName);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (out != null) {
                            try {
                                out.flush();
                                out.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // The callback runs on this worker thread, not the main thread.
                    String imagePath = encodeBitmapToBase64(bitmap);
                    if (callback != null) {
                        callback.onImageReady(bitmap, imagePath);
                    }
                } catch (FileNotFoundException e) {
                    Log.e("Exception", e.getMessage(), e);
                    showPhotoError();
                }
            }
        });
        t.start();
    }

    /**
     * Only RESULT_OK is handled. REQUEST_CODE_CAMERA and the literal 3 must match the request codes passed to
     * startActivityForResult in openCamera and the album branch of onClick. The loading dialog
     * shown here is closed by the upload response, or by showPhotoError for a photo that can't be
     * used.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 3) {
                // The loading dialog goes up before the work starts, so it covers the whole decode
                // and upload.
                DialogHelper.show(EnterpriseOneActivity.this);
                pickerDialog.dismiss();
                loadPickedImage(data, uploadCallback);
            } else if (requestCode == REQUEST_CODE_CAMERA) {
                DialogHelper.show(EnterpriseOneActivity.this);
                pickerDialog.dismiss();
                loadCapturedImage(uploadCallback);
            }
        }
        // The base class sees every result, handled here or not.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Inserts an empty row into the external MediaStore images table to get a content Uri and
     * passes it as EXTRA_OUTPUT, so the camera writes its full-size photo there instead of
     * returning only a thumbnail. The Uri stays in cameraImageUri for loadCapturedImage. Without
     * mounted external storage only a toast is shown.
     */
    private void openCamera() {
        if (Environment.getExternalStorageState().equals("mounted")) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            ContentValues values = new ContentValues();
            cameraImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
            startActivityForResult(intent, REQUEST_CODE_CAMERA);
        } else {
            Toast.makeText(this, "内存卡不存在", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Touching any wired view except the ID-card field hides the custom keyboard. Returning false
     * leaves the touch to the view's own handling, so fields still take focus and clicks still
     * fire.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (keyboardHelper != null) {
            keyboardHelper.hide();
        }
        return false;
    }

    /**
     * Checks presence only: all six text values and all three photo URLs must be non-empty.
     * Formats and lengths are checked later in submitAuthentication.
     */
    public boolean isFormComplete() {
        String userName = contactNameEdit.getText().toString();
        String userAddress = addressText.getText().toString();
        String enterpriseName = enterpriseNameEdit.getText().toString();
        String businessLicense = businessLicenseEdit.getText().toString();
        String legalPersonName = legalPersonNameEdit.getText().toString();
        String legalPersonIDCard = idCardEdit.getText().toString();
        if (!TextUtils.isEmpty(userName)
                && !TextUtils.isEmpty(userAddress)
                && !TextUtils.isEmpty(enterpriseName)
                && !TextUtils.isEmpty(businessLicense)
                && !TextUtils.isEmpty(legalPersonName)
                && !TextUtils.isEmpty(legalPersonIDCard)
                && !TextUtils.isEmpty(businessLicenseUrl)
                && !TextUtils.isEmpty(idCardFrontUrl)
                && !TextUtils.isEmpty(idCardBackUrl)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sets the enabled state and swaps the background drawable to match it.
     */
    public void updateNextButton(boolean valid) {
        if (valid) {
            nextButton.setEnabled(true);
            nextButton.setBackground(ContextCompat.getDrawable(this, R.drawable.app_button_selector));
        } else {
            nextButton.setEnabled(false);
            nextButton.setBackground(ContextCompat.getDrawable(this, R.drawable.login_btn_normal_shape));
        }
    }

    /**
     * Requests the user's profile with clearCipher set to "1", prefills the form from it and
     * refreshes the Next button. Any parse or fill error is printed and leaves the form as it is.
     */
    private void loadPersonInfo() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("clearCipher", "1");
        String url = ApiConfig.apiBaseUrl;
        ApiClient.getUserInfo(this, url, params, new ResponseHandler() {
            @Override
            public void onResponse(String content) {
                try {
                    Gson gson = new Gson();
                    PersonCenterVO person = gson.fromJson(content, PersonCenterVO.class);
                    fillFromPersonInfo(person);
                    updateNextButton(isFormComplete());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // After the base handling, the error text is parsed as JSON. Code "21" clears the
            // stored session id and cookies, shows the session-failure message, broadcasts
            // "com.pjh.app.home" and finishes this activity. Text that is not JSON or has no
            // "code" is printed and ignored.
            @Override
            public void handleError(Context context, String message) {
                super.handleError(context, message);
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    String code = jsonObject.getString("code");
                    if ("21".equals(code)) {
                        String sessionMessage = ErrorMessages.getMessage("sessionid.failure");
                        AppPreferences.getInstance(context).setSessionId("");
                        BaseActivity.clearAllCookies(EnterpriseOneActivity.this);
                        AppPreferences.getInstance(EnterpriseOneActivity.this).getString("action","");
                        MessageDialog.show(context, sessionMessage);

                        Intent intent = new Intent(EnterpriseOneActivity.this, PJHLoginActivity.class);
                        int type = 1;
                        intent.putExtra("type", type);
                        sendBroadcast(new Intent("com.pjh.app.home"));
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
