/*
 * Routes read-status results to a task chosen by type: 200 selects ReadCntUpdateTask and 201
 * selects ReadReceiptTask. handleResult picks the task, stores it in processor and runs process();
 * execute later hands the callback to that same task through dispatch. When no task has been
 * chosen, execute does nothing, so the callback is never invoked.
 */
package cn.zensaro.biz.event.handler;

import cn.zensaro.biz.readstatus.ReadCntUpdateTask;
import cn.zensaro.biz.readstatus.ReadReceiptTask;
import cn.zensaro.biz.readstatus.ReadStatusTask;
import cn.zensaro.biz.event.proto.model.PendingMessage;
import cn.zensaro.common.log.Logger;
import cn.jpush.im.api.BasicCallback;

import java.util.List;

public class ReadStatusHandler extends BaseResultHandler {
    private static final String[] strings = {decode(""), decode("")};
    private static final String logTag = ReadStatusHandler.class.getSimpleName();
    private ReadStatusTask processor = null;

    // Strings are stored XOR-masked with a rolling five-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        if (chars.length == 0) return "";
        do {
            chars[index] ^= mask(index);
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    private static int mask(int index) {
        switch (index % 5) {
            case 0:
                return 27;
            case 1:
                return 48;
            case 2:
                return 59;
            case 3:
                return 107;
            default:
                return 28;
        }
    }

    /**
     * The inclusive range covers exactly the two cases handled in handleResult's switch.
     */
    static boolean isReadStatusType(int type) {
        return type >= 200 && type <= 201;
    }

    @Override
    protected final void handleResult(String uidStr, List<PendingMessage> requests, int serial) {
        // result stays 0 when both sources are absent or the parse fails, which lands in the
        // default warning branch.
        int result = 0;
        try {
            if (uidStr != null) {
                // uidStr wins over requests; its second split part carries the type.
                result = Integer.parseInt(uidStr.split("")[1]);
            } else if (requests != null && !requests.isEmpty()) {
                // The long group id is narrowed to int before it is compared with 200 and 201.
                result = (int) requests.get(0).getGroupId();
            }
        } catch (NumberFormatException e) {
            Logger.error(logTag, strings[0]);
        }

        switch (result) {
            case 200:
                processor = new ReadCntUpdateTask(requests);
                break;
            case 201:
                processor = new ReadReceiptTask(requests);
                break;
            default:
                Logger.warn(logTag, strings[1] + result);
                break;
        }

        if (processor != null)
            processor.process();
    }

    @Override
    protected final void execute(List<PendingMessage> requests, final BasicCallback callback) {
        // dispatch runs on the task created by the latest handleResult call.
        if (processor != null)
            processor.dispatch(callback);
    }
}
