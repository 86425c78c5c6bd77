/*
 * Lists members returned by a POST to Constants.MAIN_URL + GET_MEMBERS, loaded when the view is
 * created and again on each swipe-to-refresh. The request sends the stored user id as a form
 * parameter and the server key and session token as headers. A ResponseCode of "1" with a
 * non-empty data array builds MemberModel rows and installs a new MemberAdapter. Any other outcome
 * shows ResponseMsg in a snackbar. The static lvMember and adapter let searchData and viewsHide
 * act on the list from outside the fragment.
 */
package com.brivalin.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.brivalin.CloudUKApplication;
import com.brivalin.R;
import com.brivalin.adapter.MemberAdapter;
import com.brivalin.common.Constants;
import com.brivalin.common.Preferences;
import com.brivalin.common.Utils;
import com.brivalin.model.MemberModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemberFragment extends Fragment {

    private static ListView lvMember;
    /**
     * Stays null until the first successful load, which searchData and viewsHide test before
     * touching the list.
     */
    public static MemberAdapter adapter = null;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ArrayList<MemberModel> memberList;
    private String isProvider = "";

    public static void searchData(String searchText) {
        if (adapter != null) {
            Filter filter = adapter.getFilter();
            filter.filter(searchText);
        }
    }

    /**
     * Before any adapter exists, the list is hidden whatever ishide says, provided its view was
     * created; after that, ishide chooses between GONE and VISIBLE.
     */
    public static void viewsHide(boolean ishide) {

        if (adapter != null) {
            if (ishide) {
                lvMember.setVisibility(View.GONE);
            } else {
                lvMember.setVisibility(View.VISIBLE);
            }
        } else if (lvMember != null) {
            lvMember.setVisibility(View.GONE);
        }

    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Clear any search filter when the tab is hidden
        if (!isVisibleToUser && adapter != null) {
            adapter.getFilter().filter("");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each call inflates a new view and starts a new request, unlike the inbox fragment, which
        // caches its view.
        View v = inflater.inflate(R.layout.fragment_member, null);
        init(v);
        getAllMembers();
        return v;
    }

    private void init(View v) {
        lvMember = (ListView) v.findViewById(R.id.lvMembers);
        lvMember.setTextFilterEnabled(true);

        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeToRefresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary);

        // A Utils.isProvider of "1" hides the list at creation; viewsHide can show it again only
        // once an adapter exists.
        if (Utils.isProvider.equals("1")){
            lvMember.setVisibility(View.GONE);
        } else {
            lvMember.setVisibility(View.VISIBLE);
        }

        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        getAllMembers();
                    }
                }
        );
    }

    private void getAllMembers() {

        final String url = Constants.MAIN_URL + Constants.GET_MEMBERS;

        // The progress dialog is dismissed in both the response and error listeners.
        Utils.Pdialog(getActivity());

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Utils.printLog("!_@@_getMember_resp_==> ", "" + response);

                        try {
                            JSONObject job = new JSONObject(response);

                            // ResponseMsg is read first, so a response without it throws into the
                            // catch and shows no snackbar.
                            String Res_msg = job.getString("ResponseMsg");

                            if (job.getString("ResponseCode").equalsIgnoreCase("1")) {

                                if (job.has("data") && !job.isNull("data")) {
                                    JSONArray dataAry = job.getJSONArray("data");
                                    // An empty array, or a missing or null data field, keeps the
                                    // previous adapter and list and only shows the message.
                                    if (dataAry.length() > 0) {

                                        memberList = new ArrayList<MemberModel>();

                                        for (int i = 0; i < dataAry.length(); i++) {
                                            JSONObject innerObj = dataAry.getJSONObject(i);
                                            MemberModel mm = new MemberModel();

                                            // The whole JSON object is kept as a string. Each
                                            // field read below must exist, or getString throws and
                                            // no new adapter is set.
                                            mm.setMemberDetails(innerObj.toString());
                                            // For example, first_name "Sam" and last_name "Lee"
                                            // give the name "Sam Lee".
                                            mm.setName(innerObj.getString("first_name") + " " + innerObj.getString("last_name"));
                                            mm.setProfile(Constants.IMAGE_URL_THUMB + innerObj.getString("profile_thumb_image"));
                                            mm.setMemberTime(innerObj.getString("created_date"));
                                            mm.setIsVerify(innerObj.getString("is_verified"));
                                            mm.setIsSubscribed(innerObj.getString("is_subscription"));
                                            mm.setvRegistrationNumber(innerObj.getString("vehicleRegNo"));
                                            memberList.add(mm);

                                        }
                                        // Each successful load installs a new adapter, so a search
                                        // filter applied earlier does not carry over.
                                        adapter = new MemberAdapter(getActivity(), memberList);
                                        lvMember.setAdapter(adapter);

                                    } else {
                                        Utils.ShowSnackBar(getActivity(), Res_msg);
                                    }
                                } else {
                                    Utils.ShowSnackBar(getActivity(), Res_msg);
                                }
                            } else {
                                Utils.ShowSnackBar(getActivity(), Res_msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        finally {
                            // The refresh spinner stops on success, server error and parse failure
                            // alike; the dialog is dismissed after it.
                            if (mSwipeRefreshLayout.isRefreshing()) {
                                mSwipeRefreshLayout.setRefreshing(false);
                            }
                        }

                        Utils.Pdialog_dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Utils.printLog("ERROR ==> ", "" + error);
                        Utils.Pdialog_dismiss();

                        if (mSwipeRefreshLayout.isRefreshing()) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                // Volley sends getParams as the form body of this POST request.
                params.put("user_master_id", Preferences.getPREF_User_Id());

                Log.e("!_@@_getMember_prms::->", "" + params);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("key", Constants.Server_key);
                params.put("token", Preferences.getPrefToken());
                // Only the header names are logged, never the key or token values
                Log.e("!_@@_getMember_prms::->", "" + params.keySet());
                return params;
            }
        };
        // Every load and refresh uses the app's one RequestQueue.
        RequestQueue requestQueue = CloudUKApplication.getInstance().getRequestQueue();
        // A 60-second timeout with zero retries, so a slow server yields one error callback and
        // the request is not sent again.
        int socketTimeout = 60000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);
    }
}
