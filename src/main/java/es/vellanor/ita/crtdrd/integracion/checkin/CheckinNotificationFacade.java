package es.vellanor.ita.crtdrd.integracion.checkin;

import androidx.core.app.NotificationCompat;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import es.vellanor.ita.crtdrd.R;

/**
 * Esta clase muestra las notificaciones en barra durante las subidas de checkins
 *
 */
public class CheckinNotificationFacade {

    /**
     * identificador de la notificación
     */
    public static final int NOTIFICATION_ID = 1423217821;
    /**
     * Identificador del Intent que se utiliza para cancelar la subida de checkins
     */
    public static final int CANCEL_INTENT_REQUEST_CODE = 1355272811;
    /**
     * String con el identificador del broadcast que se lanza cuando se pulsa sobre el botón de
     * cancelar
     */
    public static final String CANCEL_ACTION = "CHECKIN_CANCEL_ACTION";
    /**
     * Identificador del canal de notificaciones de la subida de checkins
     */
    private static final String CHANNEL_ID = "checkin_upload";

    /**
     * Shared base for every checkin notification: same title, icon, color and service category.
     * Callers then set their own text, progress and actions.
     */
    private static NotificationCompat.Builder getNotificationBuilder(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager channelManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            channelManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.data_sending), NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID);
        notificationBuilder.setContentTitle(context.getString(R.string.data_sending));
        notificationBuilder.setContentText(context.getString(R.string.sending_data));
        notificationBuilder.setSmallIcon(R.drawable.ic_cartodroid);
        notificationBuilder.setCategory("service");
        notificationBuilder.setColor(context.getResources().getColor(R.color.ITA_LIGHTBROWN));
        return notificationBuilder;
    }

    /**
     * Notifica que ha habido un error en la subida de checkins
     *
     * @param context el contexto
     */
    public static void notifyError(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = getNotificationBuilder(context);
        builder.setContentText(context.getString(R.string.error_sending_data));
        // No range and zero progress, so the error state shows no upload bar.
        builder.setProgress(0, 0, false);
        // Reusing NOTIFICATION_ID replaces the notification from any earlier call instead of
        // adding a second one.
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * Notifica que se ha terminado la subida de checkins
     *
     * @param context el contexto
     */
    public static void notifyFinished(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = getNotificationBuilder(context);
        builder.setContentText(context.getString(R.string.success_sending_data));
        // Same cleared progress as the error case, so the finished state shows no upload bar.
        builder.setProgress(0, 0, false);
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * Notifica del progreso de las subida indicado por el parámetro.
     *
     * @param context  el contexto
     * @param progress el porcentaje de progreso entre 0 y 100
     */
    public static void notifyProgress(Context context, int progress) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = getNotificationBuilder(context);
        builder.setContentText(context.getString(R.string.sending_data));
        // The range is fixed at 100, so progress is read as a percentage. For example, 45 fills
        // 45% of the bar.
        builder.setProgress(100, progress, false);
        String cancel = context.getString(R.string.cancel);
        PendingIntent pIntent = getCancelIntent(context);
        // getNotificationBuilder returns a new builder each time, so each notification gets
        // exactly one cancel action.
        builder.addAction(new NotificationCompat.Action(R.drawable.ic_tool_x, cancel, pIntent));
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * Muestra un mensaje indicando que se está iniciando la subida de checkins
     *
     * @param context el contexto
     */
    public static void notifyStarted(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = getNotificationBuilder(context);
        builder.setContentText(context.getString(R.string.sending_data));
        builder.setProgress(100, 0, false);
        String cancel = context.getString(R.string.cancel);
        PendingIntent pIntent = getCancelIntent(context);
        builder.addAction(new NotificationCompat.Action(R.drawable.ic_tool_x, cancel, pIntent));
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * The fixed request code and FLAG_UPDATE_CURRENT make every call return the same
     * PendingIntent. The broadcast carries only CANCEL_ACTION, so a receiver has to filter on that
     * action.
     */
    private static PendingIntent getCancelIntent(Context context) {
        Intent resultIntent = new Intent();
        resultIntent.setAction(CANCEL_ACTION);
        return PendingIntent.getBroadcast(context, CANCEL_INTENT_REQUEST_CODE, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
