// Part of the stub server (see StubServer): the users' paper volumes and paper templates.
package com.fensanix.stub;

import com.fensanix.entity.PaperTemplate;
import com.fensanix.entity.PaperVolume;
import com.fensanix.service.PaperVolumeListResult;
import com.fensanix.service.Result;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CollectionCalls {
	/** A volume as the server keeps it: whose it is and its templates (AutoIds) in the order added. */
	public static class Volume extends PaperVolume {
		private static final long serialVersionUID = 1L;
		public long UserId;
		public List<Long> TemplateIds = new ArrayList<Long>();
	}

	/** A paper template as the server keeps it: the app's template and whose it is. */
	public static class Template extends PaperTemplate {
		private static final long serialVersionUID = 1L;
		public long UserId;
	}

	/** The user's volumes in the order they were made, each with its templates. */
	public Result RetrievePaperVolumes(Call c) {
		Account user = c.user();
		List<PaperVolume> mine = new ArrayList<PaperVolume>();
		for (Volume v : c.store.volumes)
			if (v.UserId == user.AutoId) {
				PaperVolume copy = Store.copy(v, PaperVolume.class);
				copy.PaperList = new PaperTemplate[v.TemplateIds.size()];
				for (int i = 0; i < copy.PaperList.length; i++)
					copy.PaperList[i] = Store.copy(template(c.store, v.TemplateIds.get(i)), PaperTemplate.class);
				mine.add(copy);
			}
		PaperVolumeListResult r = new PaperVolumeListResult();
		r.PaperVolumeList = mine.toArray(new PaperVolume[0]);
		return r;
	}

	public Result CreatePaperVolume(Call c) {
		Account user = c.user();
		String name = c.str("paperVolumeName");
		if (name == null || name.trim().isEmpty())
			throw new Refused(1, "卷册名不能为空");
		Volume v = new Volume();
		v.AutoId = c.store.newId();
		v.UserId = user.AutoId;
		v.Name = name.trim();
		v.CreateTimeString = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		c.store.volumes.add(v);
		return new Result();
	}

	private static Template template(Store store, long autoId) {
		for (Template t : store.templates)
			if (t.AutoId == autoId)
				return t;
		throw new Refused(1, "试卷不存在");
	}
}
