/*
 * Supplies the pages of the tag detail pager, one per TagDetailPage constant, and turns each
 * position into a new equipment, inspection or maintenance fragment built from the same tag data.
 * The inspection and maintenance consumers are handed to their fragments so that submitted data
 * goes back to whoever built the adapter. The technology status goes only to the equipment
 * fragment.
 */
package br.com.prineno.mobcheck.tag;

import android.content.Context;

import androidx.core.util.Consumer;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import br.com.prineno.mobcheck.CaseException;
import br.com.prineno.mobcheck.TechnologyStatus;
import br.com.prineno.mobcheck.inspection.InspectionData;
import br.com.prineno.mobcheck.inspection.TagInspectionFragment;
import br.com.prineno.mobcheck.maintenance.MaintenanceData;
import br.com.prineno.mobcheck.maintenance.TagMaintenanceFragment;
import br.com.prineno.mobcheck.tag.fragments.TagDetailFragment;

public class TagDetailPageAdapter extends FragmentPagerAdapter {

    private final Context context;
    private final Consumer<InspectionData> inspectionDataConsumer;
    private final Consumer<MaintenanceData> maintenanceDataConsumer;
    private final TagData tagData;
    private final TechnologyStatus technologyStatus;

    public Context getContext() {
        return context;
    }

    public Consumer<InspectionData> getInspectionDataConsumer() {
        return inspectionDataConsumer;
    }

    public Consumer<MaintenanceData> getMaintenanceDataConsumer() {
        return maintenanceDataConsumer;
    }

    public TagData getTagData() {
        return tagData;
    }

    public TechnologyStatus getTechnologyStatus() {
        return technologyStatus;
    }

    public TagDetailPageAdapter(FragmentManager fragmentManager, Context context, TagData tagData, Consumer<InspectionData> inspectionDataConsumer, Consumer<MaintenanceData> maintenanceDataConsumer, TechnologyStatus technologyStatus) {
        // With this behaviour only the page on screen is moved to the resumed state, and the pages
        // beside it stay started, so page fragments should not rely on onResume unless they are
        // visible.
        super(fragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
        this.inspectionDataConsumer = inspectionDataConsumer;
        this.maintenanceDataConsumer = maintenanceDataConsumer;
        this.tagData = tagData;
        this.technologyStatus = technologyStatus;
    }

    /**
     * The factory only reorders arguments: it takes the context first, while the constructor takes
     * the fragment manager first.
     */
    public static TagDetailPageAdapter build(Context context, FragmentManager fragmentManager, TagData tagData, Consumer<InspectionData> inspectionDataConsumer, Consumer<MaintenanceData> maintenanceDataConsumer, TechnologyStatus technologyStatus) {
        return new TagDetailPageAdapter(fragmentManager, context, tagData, inspectionDataConsumer, maintenanceDataConsumer, technologyStatus);
    }

    @Override
    public int getCount() {
        // The page count follows the enum, so adding a constant adds a page; getItem and
        // getPageTitle then need a matching case, or they throw for that position.
        return TagDetailPage.values().length;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when it holds no fragment for the position yet, and
        // reuses the instance afterwards, so each page is built from the tag data as it was at
        // that first call.
        switch (TagDetailPage.byIndex(position)) {
            case EQUIPMENT:
                return TagDetailFragment.build(tagData, technologyStatus);
            case INSPECTION:
                return TagInspectionFragment.build(tagData, inspectionDataConsumer);
            case MAINTENANCE:
                return TagMaintenanceFragment.build(tagData, maintenanceDataConsumer);
            default:
                // Reached for a TagDetailPage constant that has no case above; the position number
                // goes into the exception text.
                throw CaseException.unimplemented(String.valueOf(position));
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (TagDetailPage.byIndex(position)) {
            case EQUIPMENT:
                return "Equipamento";
            case INSPECTION:
                return "Inspeção";
            case MAINTENANCE:
                return "Manutenção";
            default:
                throw CaseException.unimplemented(String.valueOf(position));
        }
    }

}
