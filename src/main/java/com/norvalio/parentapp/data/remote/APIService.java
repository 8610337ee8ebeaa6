/*
 * Retrofit description of the parent app's server calls, each method mapping to one route under
 * the index.php?r=api/v1/studentparent/ prefix, resolved against the base URL that ApiUtils gives
 * the Retrofit client. Apart from the two registration calls, every method sends the session token
 * as the access-token query parameter and its other inputs as form fields, query parameters or
 * multipart parts. Most calls return an RxJava Observable of Response, so a subscriber can read
 * the HTTP status and error body of a non-2xx reply. updateZoneAlarm and getTripTrackingPoint
 * return a Call instead, which runs through execute or enqueue.
 */
package com.norvalio.parentapp.data.remote;

import com.norvalio.parentapp.data.model.Absence;
import com.norvalio.parentapp.data.model.Item;
import com.norvalio.parentapp.data.model.LogMessage;
import com.norvalio.parentapp.data.model.ParentFeedback;
import com.norvalio.parentapp.data.model.Student;
import com.norvalio.parentapp.data.model.StudentParent;
import com.norvalio.parentapp.data.model.StudentStatuses;
import com.norvalio.parentapp.data.model.Trip;
import com.norvalio.parentapp.data.model.TripTrackPoint;
import com.norvalio.parentapp.data.model.UploadImage;
import com.norvalio.parentapp.data.model.validationerrors;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Query;

import rx.Observable;

public interface APIService {

    /**
     * Form-encoded POST with three fields; Retrofit leaves out any field whose argument is null
     * rather than sending it empty.
     */
    @FormUrlEncoded
    @POST("index.php?r=api/v1/studentparent/user/register")
    Observable<Response<StudentParent>> Register(@Field("mobileNo") String mobileNo,
                                                 @Field("confirmToken") String confirmToken,
                                                 @Field("notificationToken") String notificationToken);

    @FormUrlEncoded
    @POST("index.php?r=api/v1/studentparent/user/request-registration")
    Observable<Response<StudentParent>> requestRegistration(@Field("mobileNo") String mobileNo);

    /**
     * PUT with a form-encoded body: the fields travel in the body while access-token stays in the
     * URL, and fromDate and toDate are sent exactly as the caller formats them.
     */
    @FormUrlEncoded
    @PUT("index.php?r=api/v1/studentparent/absence/create")
    Observable<Response<Item>> createAbsence(@Query("access-token") String accessToken,
                                             @Field("studentID") int studentID,
                                             @Field("type") int type,
                                             @Field("fromDate") String fromDate,
                                             @Field("toDate") String toDate);

    @FormUrlEncoded
    @PUT("index.php?r=api/v1/studentparent/absence/create-instant")
    Observable<Response<Item>> createInstantAbsence(@Query("access-token") String accessToken,
                                                    @Field("studentID") int studentID,
                                                    @Field("tripID") int tripID);

    @FormUrlEncoded
    @POST("index.php?r=api/v1/studentparent/absence/report-present")
    Observable<Response<Item>> createpresentnotification(@Query("access-token") String accessToken,
                                                         @Field("studentID") int studentID,
                                                         @Field("tripLocationID") int tripLocationID);

    /**
     * An int array bound to "ids[]" is sent as one ids[] field per element in array order, so {3,
     * 8} becomes ids[]=3&ids[]=8, and an empty array adds no ids[] field.
     */
    @FormUrlEncoded
    @POST("index.php?r=api/v1/studentparent/absence/clear-all")
    Observable<Response<List<Item>>> clearAbsence(@Query("access-token") String accessToken,
                                                   @Field("studentID") int studentID,
                                                   @Field("ids[]") int ids[]);

    @FormUrlEncoded
    @POST("index.php?r=api/v1/studentparent/absence/cancel")
    Observable<Response<Item>> cancelAbsence(@Query("access-token") String accessToken,
                                             @Field("id") int id);

    @FormUrlEncoded
    @PUT("index.php?r=api/v1/studentparent/feedback/create")
    Observable<Response<ParentFeedback>> feedback(@Query("access-token") String accessToken,
                                                  @Field("studentID") int studentID,
                                                  @Field("content") String content,
                                                  @Field("schoolID") int schoolID);

    /**
     * The reply is parsed into validationerrors, and a Call instance runs only once, so a retry
     * needs clone().
     */
    @FormUrlEncoded
    @POST("index.php?r=api/v1/studentparent/zone-alarm/update-distance")
    Call<validationerrors> updateZoneAlarm(@Query("access-token") String accessToken,
                                           @Field("studentID") int studentID,
                                           @Field("distance") int distance,
                                           @Field("tripType") int tripType);

    @GET("index.php?r=api/v1/studentparent/absence")
    Observable<Response<Absence>> getAbsence(@Query("access-token") String accessToken,
                                              @Query("studentID") int studentID);

    /**
     * getListStudents and getListStatus hit the same route, so one server reply is parsed into
     * Student or into StudentStatuses depending on which method the caller uses.
     */
    @GET("index.php?r=api/v1/studentparent/student")
    Observable<Response<Student>> getListStudents(@Query("access-token") String accessToken);

    @GET("index.php?r=api/v1/studentparent/student")
    Observable<Response<StudentStatuses>> getListStatus(@Query("access-token") String accessToken);

    @GET("index.php?r=api/v1/studentparent/trip/view")
    Observable<Response<Trip>> getViewTrip(@Query("access-token") String accessToken,
                                           @Query("studentID") int studentID);

    /**
     * Reads a trip template into the Trip type, adding a direction query parameter to the
     * studentID.
     */
    @GET("index.php?r=api/v1/studentparent/trip-template/view")
    Observable<Response<Trip>> getViewTripTemplate(@Query("access-token") String accessToken,
                                                   @Query("studentID") int studentID,
                                                   @Query("direction") int direction);

    /**
     * Returns a Call rather than an Observable, so it can also be run synchronously with execute
     * on a background thread.
     */
    @GET("index.php?r=api/v1/studentparent/trip-track-point/bus-location")
    Call<TripTrackPoint> getTripTrackingPoint(@Query("access-token") String accessToken,
                                              @Query("studentID") int studentID);

    @FormUrlEncoded
    @PUT("index.php?r=api/v1/studentparent/log/create")
    Observable<Response<LogMessage>> createLog(@Query("access-token") String accessToken,
                                               @Field("severity") int severity,
                                               @Field("message") String message);

    /**
     * Multipart POST: the file part brings its own name and headers from the MultipartBody.Part,
     * while the second part is named "id" and takes its content type from the RequestBody.
     */
    @Multipart
    @POST("index.php?r=api/v1/studentparent/student/upload-photo")
    Observable<Response<UploadImage>> uploadImage(@Query("access-token") String accessToken,
                                                  @Part MultipartBody.Part file,
                                                  @Part("id") RequestBody requestBody);
}
