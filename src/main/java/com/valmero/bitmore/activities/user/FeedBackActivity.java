/*
 * Collects a feedback message and its category and posts them to the server. initUi starts
 * loadCategories, which fetches the category list, parses it and preselects the first entry.
 * Tapping the type text opens a bottom sheet of category names that changes selectedCategory.
 * confirm checks the text, then submitFeedback checks the category and posts both, closing the
 * screen on success.
 */
package com.valmero.bitmore.activities.user;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.c.alert.AlertDialogBuilder;
import com.google.gson.reflect.TypeToken;
import com.wmore.app.R;
import com.valmero.bitmore.activities.BaseActivity;
import com.valmero.bitmore.model.FeedbackCategory;
import com.valmero.bitmore.utils.StringUtils;
import com.valmero.bitmore.utils.ToastUtils;
import com.valmero.bitmore.utils.http.HttpManager;
import com.valmero.bitmore.utils.json.JsonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedBackActivity extends BaseActivity {

    private EditText feedbackEdit;
    private TextView typeText;
    /**
     * Stays null until the categories load or the user picks one; submitFeedback refuses to send
     * while it is null.
     */
    FeedbackCategory selectedCategory;

    /**
     * Null until the category request succeeds and parses; the picker does nothing while it is
     * null or empty.
     */
    List<FeedbackCategory> categories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
    }

    @Override
    protected void initUi() {
        super.initUi();
        feedbackEdit=(EditText)findViewById(R.id.suggest_et);
        typeText=(TextView)findViewById(R.id.type_tv);
        loadCategories();
    }

    @Override
    protected void initListener() {
        super.initListener();
        typeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the keyboard before the sheet opens.
                hideInput(feedbackEdit);

                if (categories!=null && categories.size()>0){
                    // Names are copied in list order, so the tapped position indexes the same
                    // entry in categories.
                    String[] arr=new String[categories.size()];
                    for (int i=0;i<categories.size();i++){
                        arr[i]=categories.get(i).getName();
                    }
                    new AlertDialogBuilder(FeedBackActivity.this)
                            .setStyle(AlertDialogBuilder.Style.BOTTOM)
                            .addItems(arr)
                            .setOnItemClickListener(new AlertDialogBuilder.OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    selectedCategory=categories.get(position);
                                    typeText.setText(selectedCategory.getName());
                                }
                            })
                            .show();
                }
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();

        titleTv.setText("投诉反馈");
    }

    public void confirm(View view){
        String contents=feedbackEdit.getText().toString();
        // Empty text stops here with a toast, so only non-empty text reaches the category check in
        // submitFeedback.
        if (StringUtils.isNotEmpty(contents)){
            submitFeedback(contents);
        }else{
            ToastUtils.show("请输入反馈的内容", ToastUtils.TYPE_ERROR);
        }
    }

    private void submitFeedback(String contents){
        if (selectedCategory==null){
            ToastUtils.show("请选择反馈类型", ToastUtils.TYPE_ERROR);
            return;
        }
        startLoading();
        Map<String,String> map=new HashMap<String,String>();
        // Sends the category's value as a string, not its name.
        map.put("type",selectedCategory.getValue()+"");
        map.put("content",contents);
        HttpManager.getExistingInstance().postFormData("v_shop/users/feedback", map, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String jsonData, String msg) {
                // Loading ends in both callbacks, so the indicator is cleared whatever the
                // outcome.
                endLoading();
                ToastUtils.show("提交成功");
                // Only success closes the screen; on error the typed text stays for another try.
                finish();
            }

            @Override
            public void onError(String errorInfo) {
                endLoading();
                ToastUtils.show(errorInfo, ToastUtils.TYPE_ERROR);
            }
        });
    }

    private void loadCategories(){
        startLoading();
        // Empty form body; the request carries no parameters.
        Map<String,String> map=new HashMap<String,String>();
        HttpManager.getExistingInstance().postFormData("v_shop/users/feedback-category", map, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String jsonData, String msg) {
                endLoading();
                // A parse failure is swallowed, which leaves categories and the selection as they
                // were.
                try{
                    categories=JsonUtils.jsonToList(jsonData,new TypeToken<List<FeedbackCategory>>(){}.getType());
                    if (categories!=null && categories.size()>0){
                        selectedCategory=categories.get(0);
                        typeText.setText(categories.get(0).getName());
                    }
                }catch (Exception e){

                }

            }

            @Override
            public void onError(String errorInfo) {
                // On failure categories stays unset, so the type picker stays inactive.
                endLoading();
            }
        });
    }

    @Override
    protected void getIntentData() {

    }

    @Override
    protected void doConfig() {

    }
}
