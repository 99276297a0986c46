package rank;

import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.main.bean.RankV3RankBean;

import java.util.List;

/** One rank list of /open/newRankV3List, best first. */
public class RankV3ListResponse extends HttpBaseResponse {
	private List<RankV3RankBean> data;

	public List<RankV3RankBean> getData() {
		return data;
	}
}
